/*
 * Static readers for a string saved by Writer in its private preferences file, and for bitmaps
 * decoded from a directory or the app's cache directory. All three return null when the key or
 * file is missing.
 */
package org.app.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class Reader {

	public static String readFromSharedPreferences(Context context, String key) {
		// Uses Writer's file name, so only values written through Writer are found.
		return context.getSharedPreferences(Writer.PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	/** 读取SD卡上的图片，失败返回null */
	public static Bitmap readBitmapFromSDCard(String dir, String name) {
		// Joins dir and name with the platform separator; decodeFile gives null for a missing or
		// undecodable file.
		return BitmapFactory.decodeFile(dir + File.separator + name);
	}

	/** 读取手机内存缓存中的图片，没有时返回null */
	public static Bitmap readBitmapFromCache(Context context, String name) {
		// Looks only in the app's internal cache directory.
		return BitmapFactory.decodeFile(new File(context.getCacheDir(), name).getPath());
	}
}
