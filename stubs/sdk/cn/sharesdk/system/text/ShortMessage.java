/*
 * Unlike ShareSDK's ShortMessage, not a Platform subclass.
 */
package cn.sharesdk.system.text;

/** Stand-in for ShareSDK's ShortMessage platform: its name and share fields. */
public class ShortMessage {

	public static final String NAME = "ShortMessage";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
