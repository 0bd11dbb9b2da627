/*
 * Opens a URL in whichever app handles ACTION_VIEW for it.
 */
package org.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class URLUitls {

	/** 用系统浏览器打开 */
	public static void startSystemWebClient(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK allows starting from a non-Activity context such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
