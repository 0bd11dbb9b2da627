/*
 * Unlike ShareSDK's Email, not a Platform subclass.
 */
package cn.sharesdk.system.email;

/** Stand-in for ShareSDK's Email platform: its name and share fields. */
public class Email {

	public static final String NAME = "Email";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
