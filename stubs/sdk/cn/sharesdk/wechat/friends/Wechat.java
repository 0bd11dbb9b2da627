package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform: its name and share fields. */
public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
