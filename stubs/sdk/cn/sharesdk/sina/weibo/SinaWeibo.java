/*
 * Unlike ShareSDK's SinaWeibo, not a Platform subclass.
 */
package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK's SinaWeibo platform: its name and share fields. */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
