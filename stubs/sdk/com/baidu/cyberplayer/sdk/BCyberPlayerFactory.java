package com.baidu.cyberplayer.sdk;

import android.content.Context;

/** Stand-in for the Baidu CyberPlayer SDK: hands out the engine manager for the given context. */
public class BCyberPlayerFactory {

	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static BEngineManager createEngineManager() {
		return new BEngineManager(context);
	}
}
