/*
 * Covers what a tap on a row of the game list does, against the stub server started before each
 * test. Rows load in the background, and a download shows its percentage in the row's ItemRate
 * text, then opens the package installer on the saved APK. A second tap cancels the download, a
 * paused hall gets a notification, and a failed request resets the row. Each test builds a fresh
 * SimpleHallActivity after faking an installed chess package, and reads row state through new
 * adapter views rather than the views on screen.
 */
package com.caltedex.simplehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caltedex.simplehall.model.Account;
import com.caltedex.simplehall.model.Constant;
import com.caltedex.simplehall.model.GameHallApplication;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

/** Tapping a game: in development, download with progress then install, stop, start, errors. */
@RunWith(RobolectricTestRunner.class)
public class GameTapTest {

	/**
	 * Kept so that one test can pause the hall in the middle of a download.
	 */
	private ActivityController<SimpleHallActivity> controller;
	private SimpleHallActivity hall;
	private AbsListView list;

	@Before
	public void openHall() throws Exception {
		StubServer.start();
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.games.chess";
		// Version 2 here. With version 1, SimpleHallActivityTest sees the upgrade action on this
		// row, while here a tap on it starts the game.
		chess.versionCode = 2;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chess);
		controller = Robolectric.buildActivity(SimpleHallActivity.class).setup();
		hall = controller.get();
		list = (AbsListView) hall.findViewById(R.id.pull_list);
		loaded(list);
	}

	@Test
	public void aGameInDevelopmentToastsAndAnInstalledOneStartsWithTheAccount() throws Exception {
		// Row 2 is the game still in development: the tap only shows the gameWaiting toast.
		tap(list, 2);
		assertEquals(hall.getString(R.string.gameWaiting), ShadowToast.getTextOfLatestToast());

		Account account = new Account();
		account.setUserName("player1");
		account.setPassword("secret1");
		// The account is read from the application's shared instance when the row is tapped, and
		// is passed to the game as extras.
		GameHallApplication.instance.account = account;
		tap(list, 1);
		Intent game = shadowOf(hall).getNextStartedActivity();
		// The started component is the installed package name with .MainActivity appended.
		assertEquals("com.example.games.chess.MainActivity", game.getComponent().getClassName());
		assertEquals("player1", game.getStringExtra("useranme"));
		assertEquals("secret1", game.getStringExtra("password"));
	}

	@Test
	public void aDownloadShowsItsProgressInTheRowThenOpensTheInstall() throws Exception {
		tap(list, 0);
		// one message at a time, so that no step of the progress is passed over
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// The pattern matches 1 to 99 percent, and the assert after the loop requires the first
		// such value seen to be exactly 1%. With one task run per round, a row that jumped from 0%
		// to, say, 5% would fail. Ten seconds is the same limit that Idle uses.
		while (!rate(list, 0).matches("[1-9][0-9]?%") && System.currentTimeMillis() < end) {
			// Sleeping only when the looper is empty gives the download thread time to post its
			// next update.
			if (main.isIdle()) {
				Thread.sleep(1);
			} else {
				main.runOneTask();
			}
		}
		assertEquals("1%", rate(list, 0));
		installOpens(hall, "com.example.games.poker.apk");
	}

	@Test
	public void aSecondTapStopsTheDownload() throws Exception {
		tap(list, 0);
		// The row shows 0% right after the tap, with no looper idle, so the tap itself sets the
		// rate text.
		assertEquals("0%", rate(list, 0));
		// A second tap on the same row stops the download.
		tap(list, 0);
		// Joining every live DownloadThread makes sure the download has returned before the idle
		// below runs its last posted updates.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DownloadThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", rate(list, 0));
		assertNull(shadowOf(hall).getNextStartedActivity());
		// The partial file stays under the 64 KiB that installOpens requires of a finished
		// download, so the transfer stopped early.
		assertTrue(new File(Constant.PATH_UPDATE, "com.example.games.poker.apk").length() < 64 * 1024);
	}

	@Test
	public void pausedDuringADownloadItsEndPostsTheInstallNotification() throws Exception {
		tap(list, 0);
		// With the hall paused, the finished download is reported as notification 101, whose tap
		// intent is an ACTION_VIEW.
		controller.pause();
		final NotificationManager manager = (NotificationManager) hall.getSystemService(Context.NOTIFICATION_SERVICE);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification(101) != null;
			}
		});
		Notification done = shadowOf(manager).getNotification(101);
		// The ticker is the game's name followed by the finished string.
		assertEquals("斗地主" + hall.getString(R.string.notification_game_download_finished), done.tickerText);
		assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void aFailedDownloadToastsNetErrorAndResetsTheRow() throws Exception {
		// The server is stopped before the tap, so the download request fails. The finally block
		// starts it again, so a failed assert does not leave the next test without a server.
		StubServer.stop();
		try {
			tap(list, 0);
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return hall.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// After the failure the rate text is hidden again and no installer has been started.
			assertEquals("", rate(list, 0));
			assertNull(shadowOf(hall).getNextStartedActivity());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void theGridHallDownloadsAndInstallsTheSameWay() throws Exception {
		final OldSimpleHallActivity old = Robolectric.buildActivity(OldSimpleHallActivity.class).setup().get();
		// Removes whatever the grid hall started during setup, so the peek in installOpens can
		// only see an intent the tap starts.
		shadowOf(old).getNextStartedActivity();
		// The grid is not looked up by id: it is the second child of the view set as content.
		ViewGroup root = (ViewGroup) ((ViewGroup) old.findViewById(android.R.id.content)).getChildAt(0);
		AbsListView grid = (AbsListView) root.getChildAt(1);
		loaded(grid);
		tap(grid, 0);
		installOpens(old, "com.example.games.poker.apk");
	}

	/**
	 * Returns once the adapter holds all three served games, which arrive from background work.
	 */
	private static void loaded(final AbsListView games) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return games.getCount() == 3;
			}
		});
	}

	/**
	 * Uses a row view freshly built by the adapter, and passes the position as the id.
	 */
	private static void tap(AbsListView games, int position) {
		games.performItemClick(games.getAdapter().getView(position, null, games), position, position);
	}

	/**
	 * Waits for any started activity, then checks that it is a VIEW of the APK file under
	 * Constant.PATH_UPDATE with the package-archive MIME type. The file must hold the full 64 KiB,
	 * so a partial download fails here.
	 */
	private static void installOpens(final Activity hall, String file) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(hall).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(hall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(Constant.PATH_UPDATE, file).getPath(), install.getData().getPath());
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
	}

	/**
	 * Reads the adapter's current state through a new row view. A hidden rate counts as "", which
	 * is how the tests tell that no download is shown.
	 */
	private static String rate(AbsListView games, int position) {
		TextView rate = (TextView) games.getAdapter().getView(position, null, games).findViewById(R.id.ItemRate);
		return rate.getVisibility() == View.VISIBLE ? rate.getText().toString() : "";
	}
}
