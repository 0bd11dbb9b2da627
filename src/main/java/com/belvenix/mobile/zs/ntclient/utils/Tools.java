/*
 * Static helpers for dp-to-pixel conversion, tolerant string-to-int parsing, choosing a storage
 * directory, decoding image files and checking mobile number format. Screen density is read from
 * the first Context passed in and then cached in a static field. Images are decoded through
 * BitmapFactory, either bounds-only into a Dimension or at full size using a shared scratch
 * buffer.
 */
package com.belvenix.mobile.zs.ntclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
	public static final String FILE_PATH = "/data/data/com.renmeza.mobile.nnxc/files";
	public static final String ADV_PIC_PATH = FILE_PATH + "/HomeADV/adv_pic";

	/**
	 * Stays 0 until getDensity first runs, then is reused for every later call, whatever Context
	 * is passed.
	 */
	public static float density;

	private static byte[] tempMemory = new byte[256 * 256];

	/**
	 * 这个方法，由dp转换为px
	 */
	public static int fromDPToPix(Context context, int dp) {
		// For example, density 1.5 and dp 3 give 4.5, which rounds to 5 pixels.
		int pix = Math.round(getDensity(context) * dp);
		return pix;
	}

	public static float getDensity(Context context) {
		if (density <= 0)
			density = context.getResources().getDisplayMetrics().density;
		return density;
	}

	/**
	 * Returns defValue for null, blank, "null" in any case, or non-integer text. " 42 " gives 42.
	 */
	public static int parseStrToInt(String value, int defValue) {
		try {
			return new Integer(StrTrim(value));
		} catch (Exception e) {
		}
		return defValue;
	}

	public static String StrTrim(String oldStr) {
		// Null, or "null" in any case after trimming, gives "", which makes parseStrToInt fall
		// back to defValue.
		return (oldStr != null) && (!oldStr.trim().toLowerCase().equals("null")) ? oldStr
				.trim() : "";
	}

	public static Drawable bitmap2Drawable(Bitmap bm) {
		BitmapDrawable bd = new BitmapDrawable(bm);
		return bd;
	}

	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static String getSavePath(Context context) {
		String fileSavePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileSavePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			fileSavePath = context.getApplicationContext().getFilesDir()
					.getAbsolutePath();
		}
		return fileSavePath;
	}

	public static Bitmap getThumImage(String localImagePath) {
		Bitmap bitmap = null;
		try {
			getImageDimension(localImagePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution; any decode exception is swallowed and
			// null is returned.
			opts.inSampleSize = 1;
			opts.inTempStorage = tempMemory;
			bitmap = BitmapFactory.decodeFile(localImagePath, opts);
		} catch (Exception ex) {

		}
		return bitmap;
	}

	public static Dimension getImageDimension(String imagePath) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opt);
			// A bounds-only decode leaves outHeight non-positive when the file can't be decoded,
			// which yields null.
			if (opt.outHeight > 0) {
				Dimension dimesion = new Dimension();
				dimesion.width = opt.outWidth;
				dimesion.height = opt.outHeight;
				dimesion.mimeType = opt.outMimeType;
				return dimesion;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting with 13, 15 or 18, so 13812345678 passes and
		// 17012345678 fails; a null argument throws.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static class Dimension {
		public String mimeType = null;
		public int width = 0;
		public int height = 0;

		public Dimension() {
		}

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	 
}
