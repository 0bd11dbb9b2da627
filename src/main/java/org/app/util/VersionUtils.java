/*
 * Returns this app's own versionCode through PackageUtil.
 */
package org.app.util;

import android.content.Context;

public class VersionUtils {

	public static int getVersionCode(Context context) {
		return PackageUtil.getPackageVersion(context, context.getPackageName());
	}
}
