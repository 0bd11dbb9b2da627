/*
 * Returns the height in pixels of the default display of an Activity's window.
 */
package org.app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Tools {

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
