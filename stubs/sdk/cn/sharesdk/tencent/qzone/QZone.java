package cn.sharesdk.tencent.qzone;

/** Stand-in for ShareSDK's QZone platform: its name and share fields. */
public class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
