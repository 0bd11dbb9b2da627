/*
 * Makes sure a directory exists, returning true if the path already exists or was just created.
 */
package org.app.util;

import java.io.File;

public class FileUtils {

	/** 目录不存在时创建 */
	public static boolean checkFile(String dirPath) {
		File dir = new File(dirPath);
		return dir.exists() || dir.mkdirs();
	}
}
