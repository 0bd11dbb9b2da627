package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerActivityTest {

	private static final String VIDEO = "http://hls.tvstation.example/hls/NEWS_XW.m3u8";

	@Test
	public void aVideoGoesToTheSystemPlayerOrThroughTheEngineInstallToTheEnginesPlayer() throws Exception {
		final BasePlayerActivity screen = Robolectric.buildActivity(GameActivity.class).setup().get();
		screen.playUrl(VIDEO);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(VIDEO, player.getDataString());
		assertEquals("video/*", player.getType());

		// no engine: the install runs and fails, its progress dialog closes, a message shows and nothing plays.
		screen.playUrl1(VIDEO);
		// A dialog appears once the failed install is over and its message is shown.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		assertFalse(screen.getProgressDialog().isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.baidu.cyberplayer.engine";
		// Registering the package with the shadow PackageManager is enough for playUrl1 to skip
		// the install.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		screen.playUrl1(VIDEO);
		player = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.baidu.cyberplayer.engine.PlayingActivity", player.getComponent().getClassName());
		assertEquals(VIDEO, player.getDataString());
	}
}
