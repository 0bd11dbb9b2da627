/*
 * Reads a notification switch from the default preferences.
 */
package org.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPrefsUtil {

	/** 通知的震动、声音开关，未设置时为开 */
	public static boolean isNoticeStateOpen(Context context, String key) {
		// Only a stored false turns the switch off; a key that was never saved reads as true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}
}
