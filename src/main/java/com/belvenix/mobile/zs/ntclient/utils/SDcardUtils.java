/*
 * Fixed paths under the external storage root for image caches, app downloads, upload files and
 * saved images, plus a check that external storage is mounted. The paths are built once when the
 * class loads.
 */
package com.belvenix.mobile.zs.ntclient.utils;

import android.os.Environment;

/** 客户端在SD卡上的目录 */
public class SDcardUtils {

	/**
	 * Ends with a slash so the names below can be appended directly. The upload and saved paths
	 * also end in a slash, while the cache and download paths do not.
	 */
	public static final String CLIENT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jrwz/";
	public static final String CACHE_IAMGE = CLIENT_PATH + "image";
	public static final String CACHE_SMALL_IMAGE = CLIENT_PATH + "smallimage";
	public static final String DOWN_APP = CLIENT_PATH + "updata";
	public static final String UPLOAD_IMAGES = CLIENT_PATH + "upload/images/";
	public static final String UPLOAD_SIMAGES = CLIENT_PATH + "upload/simages/";
	public static final String UPLOAD_VIDEOS = CLIENT_PATH + "upload/videos/";
	public static final String UPLOAD_AUDIOS = CLIENT_PATH + "upload/audios/";
	public static final String IMAGE_SAVE_PATH = CLIENT_PATH + "saved/";

	public static boolean checkSdCardExists() {
		// True only for the fully mounted state; a read-only mount reports a different state and
		// gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
