package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform: its name and share fields. */
public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
