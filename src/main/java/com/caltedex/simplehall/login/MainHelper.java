/*
 * Static helpers for leaving the app. They show an exit dialog whose quit button finishes the
 * given activity and stops VersionService, and whose cancel button only dismisses the dialog.
 */
package com.caltedex.simplehall.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.caltedex.simplehall.R;
import com.caltedex.simplehall.service.VersionService;

public class MainHelper {
	private static final String TAG = MainHelper.class.getSimpleName();

	public static void showSelectedExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(findString(activity, R.string.dialog_confirm_exit_app))
				.setPositiveButton(findString(activity, R.string.quit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quit(activity);
					}
				}).setNegativeButton(findString(activity, R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private static String findString(Activity activity, int rs) {
		return activity.getResources().getString(rs);
	}

	private static void dealExitEvent(Activity activity) {
		// Stops the background version service that was started elsewhere in the app.
		activity.stopService(new Intent(activity, VersionService.class));
	}

	public static void quit(final Activity activity) {
		// The activity is finished first, then the service is stopped with the same activity as
		// context.
		activity.finish();
		dealExitEvent(activity);
	}

}
