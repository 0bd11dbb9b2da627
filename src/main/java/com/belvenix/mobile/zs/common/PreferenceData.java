/*
 * Typed static getters and setters over one SharedPreferences file named by MQC_PRIVATE. Each put
 * opens an editor, writes one key and commits at once, returning commit's success flag.
 */
package com.belvenix.mobile.zs.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {
	
	private static final String MQC_PRIVATE = "mqc_private";

	/** 
	 * 获取SharedPreferences
	 * @param ctx  Context
	 */
	private static SharedPreferences getMQPerference(Context ctx) {
		// Android caches the instance per name, so calling this for every access reuses the same
		// object.
		return ctx.getSharedPreferences(MQC_PRIVATE, Context.MODE_APPEND);
	}

	public static String getMQString(Context ctx, String key, String defValue) {
		return getMQPerference(ctx).getString(key, defValue);
	}

	public static boolean putMQString(Context ctx, String key, String value) {
		// commit writes to disk on the calling thread and returns false if the write fails.
		return getMQPerference(ctx).edit().putString(key, value).commit();
	}

	public static boolean getMQBoolean(Context ctx, String key, boolean defValue) {
		// A key stored under another type makes this getter throw ClassCastException instead of
		// returning defValue.
		return getMQPerference(ctx).getBoolean(key, defValue);
	}

	public static boolean putMQBoolean(Context ctx, String key, boolean value) {
		return getMQPerference(ctx).edit().putBoolean(key, value).commit();
	}

	public static long getMQLong(Context ctx, String key, long defValue) {
		return getMQPerference(ctx).getLong(key, defValue);
	}

	public static boolean putMQLong(Context ctx, String key, long value) {
		return getMQPerference(ctx).edit().putLong(key, value).commit();
	}

	public static int getMQInt(Context ctx, String key, int defValue) {
		return getMQPerference(ctx).getInt(key, defValue);
	}

	public static boolean putMQInt(Context ctx, String key, int value) {
		return getMQPerference(ctx).edit().putInt(key, value).commit();
	}

	public static float getMQFloat(Context ctx, String key, float defValue) {
		return getMQPerference(ctx).getFloat(key, defValue);
	}

	public static boolean putMQFloat(Context ctx, String key, float value) {
		return getMQPerference(ctx).edit().putFloat(key, value).commit();
	}

	public static boolean clearMQData(Context ctx) {
		// Removes every key in this file only.
		return getMQPerference(ctx).edit().clear().commit();
	}

}
