package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the ShareSDK entry point: hands out platforms that share to nobody. */
public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK's own initSDK.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
