/*
 * Drives the push path against the stub server, which runs for the whole class. A boot broadcast
 * starts PushService, and the created service polls for messages newer than the saved push time.
 * It posts one notification and advances that time, and the notification's tap intent opens
 * vote1NewActivity on the message page. Destroying the service must end every PushThread without
 * posting anything more. The second test hands a page opened as if from a notification to
 * VoteNewActivityTest.keepsOnly, with one link on the page's own site and one on another site.
 */
package com.belvenix.mobile.zs.ntclient.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.activity.VoteNewActivityTest;
import com.belvenix.mobile.zs.ntclient.activity.vote1NewActivity;
import com.belvenix.mobile.zs.ntclient.model.PreferencesModel;
import com.renmeza.mobile.jrwz.R;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theNewestUnseenMessageIsNotifiedPastOneWithoutAPageItsTapOpensThePageAndThePollEndsWithTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The looper is idled so the broadcast reaches its receiver and the service start it makes
		// can be read back. Robolectric only records that start and does not run the service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		final PreferencesModel model = PreferencesModel.getInstance(app);
		// unseen: a message without a page (skipped), then a newer one
		model.save_pushtime_config("1767225600");
		// The service is created after the push time is saved, so the first poll reads that time.
		// Only onCreate runs, with no start command, so the polling asserted below must begin
		// there.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The wait covers the stored time as well as the count, so the poll has finished saving
		// and not only posting.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() == 1 && "1767312000".equals(model.get_pushtime_config());
			}
		});
		Notification notice = notifications.getAllNotifications().get(0);
		assertEquals("网吧年审结果公示", notice.tickerText);

		// The saved intent of the notification's PendingIntent is what a tap would start, so
		// building the activity from it replays the tap.
		vote1NewActivity page = Robolectric.buildActivity(vote1NewActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		assertEquals("http://inquiry.example/pages/notice_2.html", shadowOf((WebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
		assertEquals("南宁文化市场", ((TextView) page.findViewById(R.id.tv_title_title)).getText().toString());

		// Thread.getAllStackTraces lists only live threads, so the wait below ends once no
		// PushThread is left running after onDestroy.
		service.destroy();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread instanceof PushThread) {
						return false;
					}
				}
				return true;
			}
		});
		// Still one notification: the poll posted nothing more while it was being stopped.
		assertEquals(1, notifications.size());
	}

	@Test
	public void theMessagePagesLinksToItsSiteStayAndOtherSitesOpenInTheBrowser() {
		// The intent is built by hand, with fromNotification set and the first notice page in
		// newsInfo, without going through a push.
		Intent notice = new Intent().putExtra("fromNotification", true).putExtra("newsInfo", "http://inquiry.example/pages/notice_1.html");
		VoteNewActivityTest.keepsOnly(Robolectric.buildActivity(vote1NewActivity.class, notice).setup().get(),
				"http://inquiry.example/pages/notice_2.html", "http://market.example/index.shtml");
	}
}
