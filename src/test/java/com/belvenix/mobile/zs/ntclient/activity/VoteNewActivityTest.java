/*
 * Drives voteNewActivity, a screen built around one WebView, under Robolectric and checks which
 * page it loads, where it forwards the user and what its JavaScript bridges do. Each test opens
 * the screen with a chosen Intent through open, inspects the WebView's shadow through web, and
 * answers dialogs with answer, which clicks a button of the latest dialog by its view id. The
 * login state is the user row that login() writes through MySQliteOpenHelper, and the screen reads
 * it when it loads a page or a button is clicked, not only when it is created. Waits on background
 * work go through Idle.until.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class VoteNewActivityTest {

	/**
	 * The one Robolectric application that the database, preference, toast-string and
	 * cache-directory calls all go through, so a value one step stores is what the next step
	 * reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void thePageFollowsTheExtrasAndTheLoginAndMainActivityForwards() {
		// The "news" extra picks the news page; with no extra the screen loads the root of the
		// other host and hides the upload title bar.
		assertEquals("http://wz.tvstation.example/nnwz/news.html", web(open(new Intent().putExtra("news", true))).getLastLoadedUrl());
		voteNewActivity root = open(new Intent());
		assertEquals("http://wzcdn.tvstation.example", web(root).getLastLoadedUrl());
		assertEquals(View.GONE, root.findViewById(R.id.layout_title_uploadlist).getVisibility());

		// With "launch" and no stored user, nothing loads and a dialog is shown: button 1 finishes
		// the screen, and button 0 starts Log1Activity.
		voteNewActivity launch = open(new Intent().putExtra("launch", true));
		assertNull(web(launch).getLastLoadedUrl());
		answer(1);
		assertTrue(launch.isFinishing());
		launch = open(new Intent().putExtra("launch", true));
		answer(0);
		assertEquals(Log1Activity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

		// Once a user is stored, the launch case loads the vote list with that user's first and
		// fourth saveUserInfo values as the username and uid query.
		login();
		assertEquals("http://wz.tvstation.example/nnwz/vote_list.html?username=zhangsan&uid=8",
				web(open(new Intent().putExtra("launch", true))).getLastLoadedUrl());

		// MainActivity only forwards: it starts this screen and finishes itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(voteNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void titleButtonsPullToRefreshAndBackThroughTheHistoryThenTheExitDialog() throws Exception {
		// The upload title button asks for a login while no user is stored; after login() the same
		// button opens AddFileActivity directly, so the check runs at click time.
		voteNewActivity page = open(new Intent().putExtra("wlwz", true));
		page.findViewById(R.id.btn_upload_title1).performClick();
		answer(0);
		assertEquals(Log1Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		login();
		page.findViewById(R.id.btn_upload_title1).performClick();
		assertEquals(AddFileActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btn_upload_set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		final ShadowWebView web = web(page);
		// The count is taken before the gesture, so the wait below needs exactly one more reload
		// and ignores loads made during setup.
		final int reloads = web.getReloadInvocations();
		View pull = page.findViewById(R.id.refreshable_view);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A press at y 0, then a move and a release at y 400 on the pull-to-refresh view: a
			// 400-pixel downward drag, which is what starts the reload.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 400, 0));
		}
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return web.getReloadInvocations() == reloads + 1;
			}
		});

		// Two history entries let the first back press go back in the WebView; the latest dialog,
		// the one answered earlier, stays hidden, so no exit dialog was raised.
		web.pushEntryToHistory("http://wz.tvstation.example/nnwz/wlwz.html");
		web.pushEntryToHistory("http://wz.tvstation.example/nnwz/detail.html");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the history stepped back, the next back press shows the exit dialog, and confirming
		// it kills this process's own pid.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theBridgeOpensTheUploadFormCleansTheCacheAndPlaysVideos() throws Exception {
		login();
		voteNewActivity page = open(new Intent());
		// The bridge object the screen registered under the name "injs".
		voteNewActivity.InJavaScript injs = (voteNewActivity.InJavaScript) web(page).getJavascriptInterface("injs");
		// An empty user id with flag "1" only shows a toast; a non-empty id is saved under
		// "myuserid" and opens AddFileActivity.
		injs.runOnAndroidJavaScript("", "1");
		assertEquals("用户信息不完整！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		injs.runOnAndroidJavaScript("8", "1");
		assertEquals("8", PreferenceData.getMQString(app, "myuserid", null));
		assertEquals(AddFileActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Fresh files are made before each clean, so assertCleaned proves this call removed them
		// and not an earlier one.
		File[] cached = cacheFiles();
		injs.runOnAndroidJavaScript("", "0");
		assertCleaned(cached);

		cached = cacheFiles();
		// The settings screen's clear-temp row runs the same cleanup as the bridge's flag "0".
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_clear_temp).performClick();
		assertCleaned(cached);

		// the page's two bridges, injs and JSInterface, each hand its video's address on to the player
		injs.startVideo("http://hls.tvstation.example/hls/wz.m3u8");
		assertEquals("http://hls.tvstation.example/hls/wz.m3u8", shadowOf(page).getNextStartedActivity().getDataString());
		((voteNewActivity.JavaScriptInterface) web(page).getJavascriptInterface("JSInterface")).startVideo("http://hls.tvstation.example/hls/wz2.m3u8");
		assertEquals("http://hls.tvstation.example/hls/wz2.m3u8", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void linksToTheWenZhengPagesStayAndOtherSitesOpenInTheBrowser() {
		keepsOnly(open(new Intent().putExtra("news", true)), "http://wz.tvstation.example/nnwz/detail.html", "http://wzcdn.tvstation.example/");
	}

	/** The screen's web view keeps the pages of its own sites and hands another site's link to the browser. */
	public static void keepsOnly(Activity page, String... own) {
		// shouldOverrideUrlLoading returning false means the WebView loads the address itself and
		// no other activity starts.
		WebView wb = (WebView) page.findViewById(R.id.wb);
		for (String url : own) {
			assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(wb, url));
		}
		assertNull(shadowOf(page).getNextStartedActivity());
		// A foreign host returns true and the link goes out as an ACTION_VIEW intent carrying the
		// same address.
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(wb, "http://news.example/a.html"));
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());
	}

	@Test
	public void theCategoryFetchStoresTheLabelsTheLabelPickerOffers() throws Exception {
		// The stub server runs only for this test and is stopped in finally, so the other tests
		// here load without it.
		StubServer.start();
		try {
			open(new Intent());
			// The category fetch runs in the background; a value under key "56" marks it done, and
			// then key "54" and the picker's three labels are checked.
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return PreferenceData.getMQString(app, "56", null) != null;
				}
			});
			assertEquals("城市管理", PreferenceData.getMQString(app, "54", null));
			GameActivity picker = Robolectric.buildActivity(GameActivity.class).setup().get();
			assertEquals(3, ((GridView) picker.findViewById(R.id.leave_port)).getCount());
		} finally {
			StubServer.stop();
		}
	}

	private File[] cacheFiles() throws Exception {
		// One file in each of the three SDcardUtils folders and one in the app cache dir; parent
		// folders are made first because they may not exist yet.
		File[] files = { new File(SDcardUtils.CACHE_IAMGE, "a"), new File(SDcardUtils.CACHE_SMALL_IMAGE, "b"),
				new File(SDcardUtils.DOWN_APP, "jrwz.apk"), new File(app.getCacheDir(), "c") };
		for (File file : files) {
			file.getParentFile().mkdirs();
			// createNewFile returns true only if the file was absent, so each round starts from
			// new files.
			assertTrue(file.createNewFile());
		}
		return files;
	}

	/**
	 * Waits for the clean_success toast, then resets toasts so the next wait cannot match this
	 * one; the stored user must survive the cleanup.
	 */
	private void assertCleaned(final File[] files) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.clean_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
		for (File file : files) {
			assertFalse(file.getPath(), file.exists());
		}
		assertEquals("张三", new MySQliteOpenHelper(app).getUsername());
	}

	private void login() {
		// Stores a user whose second value is what getUsername returns and whose fourth is the uid
		// the vote list URL carries.
		new MySQliteOpenHelper(app).saveUserInfo("zhangsan", "张三", "pw", "8", "", "");
	}

	private voteNewActivity open(Intent intent) {
		// setClass keeps the Intent's extras, and setup() takes the activity through create,
		// start, resume and visible before it is returned.
		return Robolectric.buildActivity(voteNewActivity.class, intent.setClass(app, voteNewActivity.class)).setup().get();
	}

	private static ShadowWebView web(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.wb));
	}

	/** Presses the button of the showing dialog: 0 confirm, 1 cancel. */
	static void answer(int button) {
		// Fails unless the latest dialog is still showing, so a dialog already answered is never
		// clicked again; the button number is used as the view id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}
}
