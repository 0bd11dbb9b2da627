/*
 * Small helpers for dp conversion, saving and thumbnailing bitmaps, loading an image file and
 * checking email addresses. Each one delegates to the platform or to Tools.
 */
package com.belvenix.mobile.zs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Patterns;

import com.belvenix.mobile.zs.ntclient.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyUtils {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast truncates rounds positive values to the nearest pixel: 9dp at
		// density 1.5 gives 13.5 + 0.5 = 14px.
		return (int) (dpValue * Tools.getDensity(context) + 0.5f);
	}

	/** 把图片以JPEG保存到目录dir下的name文件 */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		// The result is not checked; if the directory cannot be made, opening the file throws and
		// the catch below handles it.
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Quality 100 is the highest JPEG setting; an existing file of the same name is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 居中裁剪缩放为width x height的缩略图 */
	public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/** 从文件读取图片，失败返回null */
	public static Bitmap loadBitmapFile(String path) {
		return Tools.getThumImage(path);
	}

	/** 是否是邮箱地址 */
	public static boolean isEmail(String text) {
		// Null gives false instead of throwing, and the whole string must match, not just contain
		// an address.
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
