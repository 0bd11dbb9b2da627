/*
 * Unlike ShareSDK's QQ, not a Platform subclass.
 */
package cn.sharesdk.tencent.qq;

/** Stand-in for ShareSDK's QQ platform: its name and share fields. */
public class QQ {

	public static final String NAME = "QQ";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
