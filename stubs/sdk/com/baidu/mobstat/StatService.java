package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for the Baidu statistics SDK: page visits are recorded nowhere. */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
