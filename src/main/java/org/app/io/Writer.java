/*
 * Saves string values into the private preferences file that Reader reads.
 */
package org.app.io;

import android.content.Context;

public class Writer {

	static final String PREFS_NAME = "app_data";

	public static void writeToSharedPreferences(Context context, String key, String value) {
		// commit writes synchronously, blocking the calling thread until the value is stored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
