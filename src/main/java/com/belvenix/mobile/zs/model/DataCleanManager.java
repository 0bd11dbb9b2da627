/*
 * Empties the app's cache directories and any given paths, keeping each top directory itself.
 */
package com.belvenix.mobile.zs.model;

import android.content.Context;

import java.io.File;

/** 清除缓存：应用的缓存目录和给定的目录，数据库和设置不动 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... dirs) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		for (String dir : dirs) {
			deleteContents(new File(dir));
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are emptied first so each directory is empty when it is deleted; for a
			// plain file, listFiles gives null and the call returns at once.
			deleteContents(f);
			f.delete();
		}
	}
}
