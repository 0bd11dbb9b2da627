/*
 * Looks up the versionCode of an installed package. It returns -1 for a null or empty name, or for
 * a package that is not installed.
 */
package org.app.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageUtil {

	/** 已安装包的versionCode，未安装返回-1 */
	public static int getPackageVersion(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return -1;
		}
		try {
			// Flags 0 ask for basic package info only, which already includes versionCode.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}
}
