/*
 * Tests the self-update path through VersionService and notification 11. The hall starts the
 * service, and the service's check posts a new-version notification whose tap opens
 * UpdateDialogActivity. Accepting the offer downloads the APK, and a failed download is offered
 * again. The stub server started for the class is stopped and restarted inside the second test to
 * make one download fail.
 */
package com.caltedex.simplehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.KeyEvent;

import com.caltedex.simplehall.model.Constant;
import com.caltedex.simplehall.service.VersionService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import testing.Idle;

/** The hall starts the update check and stops it on Back; the update is offered, fails, is retried. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void backQuitsTheHallAndStopsTheUpdateService() {
		SimpleHallActivity hall = Robolectric.buildActivity(SimpleHallActivity.class).setup().get();
		// Back is sent straight to onKeyDown. It must finish the hall and stop the service the
		// hall started.
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hall.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// getNextStoppedService reads the stopService call that Robolectric recorded.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theHallsUpdateCheckOffersTheNewVersionAndRetriesAFailedDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo own = pm.getPackageInfo(app.getPackageName(), 0);
		// The app's own package info gets a signature and is installed back. The same info is
		// registered as the archive info at the update path, so the downloaded APK reads as the
		// same package with the same signature.
		own.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(pm).installPackage(own);
		shadowOf(pm).setPackageArchiveInfo(Constant.PATH_UPDATE + "/simpleHall.apk", own);

		Robolectric.buildActivity(SimpleHallActivity.class).setup();
		// Robolectric records the start without running the service, so the test builds the
		// service from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(VersionService.class.getName(), started.getComponent().getClassName());
		// The service is only created, so the update check must run from onCreate, since no start
		// command follows.
		ServiceController<VersionService> service = Robolectric.buildService(VersionService.class, started).create();
		try {
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			notified(manager, "发现新版本 .*");
			AlertDialog offer = dialog(manager);
			assertTrue(shadowOf(offer).getMessage().toString().contains("新增五子棋\n下载更稳定"));

			StubServer.stop();
			// With the server down, accepting the offer makes the download fail.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			notified(manager, app.getString(R.string.notification_new_version_download_fail) + " .*");
			AlertDialog retry = dialog(manager);
			assertEquals(app.getString(R.string.dialog_download_version_fail), shadowOf(retry).getMessage());

			StubServer.start();
			retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// "[1-9][0-9]%" needs two digits, so only 10% to 99% match. A title ending in 5% would
			// not match.
			notified(manager, ".*已下载：[1-9][0-9]%");
			notified(manager, app.getString(R.string.notification_new_version_download_finished) + " .*");
			// The saved APK is complete at 64 KiB, the same size GameTapTest expects of a finished
			// game download.
			assertEquals(64 * 1024, new File(Constant.PATH_UPDATE, "simpleHall.apk").length());
		} finally {
			// The server is restarted here too, in case an assert failed while it was down. The
			// service is destroyed even when an assert fails.
			StubServer.start();
			service.destroy();
		}
	}

	/** Waits for the update notification whose ticker and title match. */
	private static void notified(final NotificationManager manager, final String shown) throws Exception {
		// Notification 11 is reused for every stage, so each wait sees its latest state. The
		// ticker and title are joined by a space and the whole string must match: ticker "A" with
		// title "B" gives "A B".
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				Notification notification = shadowOf(manager).getNotification(11);
				return notification != null && (notification.tickerText + " "
						+ notification.extras.getCharSequence(Notification.EXTRA_TITLE)).matches(shown);
			}
		});
	}

	/** The dialog that the update notification opens. */
	private static AlertDialog dialog(NotificationManager manager) {
		// The saved intent is what a tap on the notification would start, and the dialog comes
		// from the activity built from it.
		Intent intent = shadowOf(shadowOf(manager).getNotification(11).contentIntent).getSavedIntent();
		Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
