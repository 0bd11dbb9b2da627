/*
 * Gates Android log output behind one static switch that starts off, so nothing prints until
 * setNeedLog(true) is called; a null tag is replaced by a fixed fallback tag.
 */
package com.belvenix.mobile.zs.utils;

import android.util.Log;

public class LogUtils {

	private static boolean needLog = false;

	public static void setNeedLog(boolean need) {

		needLog = need;
	}
	public static void printDebug(String tag, String message) {
		if (needLog) Log.d(tag == null ? "123" : tag, message);
	}

	public static void printInfo(String tag, String message) {
		if (needLog) Log.i(tag == null ? "123" : tag, message);
	}

	public static void printWarn(String tag, String message) {
		if (needLog) Log.w(tag == null ? "123" : tag, message);
	}

	public static void printError(String tag, String message) {
		if (needLog) Log.e(tag == null ? "123" : tag, message);
	}
}
