/*
 * Checks the hall's list of games served by the stub server, which runs for the whole class. Each
 * row pairs a game's name with the action its install state calls for. An unreachable server gives
 * the net_error toast and an empty list.
 */
package com.caltedex.simplehall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class SimpleHallActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void listsTheServedGamesWithTheActionForTheirInstallState() throws Exception {
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.games.chess";
		// Only chess is installed, at version 1. GameTapTest installs version 2, and there a tap
		// on the same row starts the game.
		chess.versionCode = 1;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chess);

		SimpleHallActivity hall = Robolectric.buildActivity(SimpleHallActivity.class).setup().get();
		final ListView list = (ListView) hall.findViewById(R.id.pull_list);
		// The list fills from background work, so the test waits until all three rows are in.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3;
			}
		});

		assertEquals("斗地主 下载", row(list, 0));
		assertEquals("中国象棋 升级", row(list, 1));
		assertEquals("五子棋 开始", row(list, 2));
	}

	@Test
	public void anUnreachableGameListToastsNetError() throws Exception {
		// The server is stopped before the hall is built, so its first request fails. The finally
		// block restarts it because test order is not fixed and the other test needs the server.
		StubServer.stop();
		try {
			final SimpleHallActivity hall = Robolectric.buildActivity(SimpleHallActivity.class).setup().get();
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return hall.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// A failed load leaves no rows.
			assertEquals(0, ((ListView) hall.findViewById(R.id.pull_list)).getCount());
		} finally {
			StubServer.start();
		}
	}

	/**
	 * Joins the name and the action text with one space, e.g. "五子棋 开始", read from a freshly built
	 * row view.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.ItemText)).getText() + " "
				+ ((TextView) row.findViewById(R.id.actionText)).getText();
	}
}
