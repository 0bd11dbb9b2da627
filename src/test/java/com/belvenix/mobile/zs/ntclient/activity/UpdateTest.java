/*
 * Tests the update check run at start and from settings, and the download handed to the installer.
 * The stub server's "news_release" table gets a release added per test, which is removed in
 * finally so the base table stays as it was. A newer version, or an id of "1" with the same
 * version, makes the app show a dialog and store the APK address under UP_URL; answering it starts
 * the download through a bound service. The shadow declared here lets binding with an intent that
 * names no component go through.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.push.DownloadService;
import com.belvenix.mobile.zs.ntclient.push.IDownloader;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.ImplicitServiceIntents.class)
public class UpdateTest {

	/** As Android does for the manifest's target (below 21): an implicit service intent is bound, not refused. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		/**
		 * Left empty so that binding with an intent that has no component does not throw.
		 */
		@Override
		protected void validateServiceIntent(Intent intent) {
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void aNewerReleaseIsOfferedAtStartDownloadedAndHandedToTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Version 1.1 with id "0" is newer than the installed app but not forced.
		Map<String, String> newer = release("0", "1.1");
		try {
			// Building the start activity runs the check by itself.
			Robolectric.buildActivity(voteNewActivity.class).setup();
			offered("http://api.tvstation.example/autoupdate/jrwz-1.1.apk");

			// what Android does: resolve the bind action by the manifest, and read the download's signature
			Intent bind = new Intent("com.belvenix.mobile.zs.ntclient.jrwz.DownloadService").setPackage(app.getPackageName());
			ServiceInfo info = app.getPackageManager().resolveService(bind, 0).serviceInfo;
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(info.packageName, info.name),
					Robolectric.buildService(DownloadService.class).create().get().onBind(bind));
			File apk = new File(Tools.getSavePath(app) + "/jrwz/updata/jrwz.apk");
			Signature[] key = { new Signature("0a1b2c3d") };
			// The installed app and the downloaded archive get the same signature, so the
			// archive's check passes.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
			PackageInfo archive = new PackageInfo();
			archive.packageName = app.getPackageName();
			archive.signatures = key;
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

			VoteNewActivityTest.answer(0);
			// Polls the application's queue, since the installer intent is started from the
			// service and not from an activity.
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(app).peekNextStartedActivity() != null;
				}
			});
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file://" + apk.getPath(), install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved file must equal the stub's 32 KiB APK byte for byte.
			assertArrayEquals(StubServer.apk("jrwz-1.1", 32 * 1024), Files.readAllBytes(apk.toPath()));
			// After the installer is started the app kills its own process.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			remove(newer);
		}
	}

	@Test
	public void theSettingsCheckOffersANewerOrForcedReleaseOnly() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With only the base table, the check finds nothing newer and shows the up-to-date toast.
		settings.findViewById(R.id.rl_check_update).performClick();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Same version 1.0, but id "1" makes it forced, so it is offered anyway.
		Map<String, String> forced = release("1", "1.0");
		try {
			settings.findViewById(R.id.rl_check_update).performClick();
			offered("http://update.example/autoupdate/jrwz-1.0.apk");
		} finally {
			remove(forced);
		}
	}

	@Test
	public void theSettingsConfirmStartsTheDownloadServiceOfThisApp() throws Exception {
		// A one-element array, so the anonymous binder can set the flag.
		final boolean[] started = { false };
		// Registers a stub binder under this action; the test passes only once the confirm calls
		// start on it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService").setPackage(app.getPackageName()),
				new ComponentName(app, DownloadService.class), new IDownloader.Stub() {
					public void start() {
						started[0] = true;
					}
				});
		Map<String, String> forced = release("1", "1.0");
		try {
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.rl_check_update).performClick();
			offered("http://update.example/autoupdate/jrwz-1.0.apk");
			VoteNewActivityTest.answer(0);
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					return started[0];
				}
			});
		} finally {
			remove(forced);
		}
	}

	private void offered(final String apk) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The offer stores the APK address under UP_URL; the null default makes a missing key fail
		// the comparison.
		assertEquals(apk, PreferenceData.getMQString(app, "UP_URL", null));
	}

	private static Map<String, String> release(String id, String version) {
		Map<String, String> release = new HashMap<String, String>();
		release.put("id", id);
		release.put("version", version);
		release.put("file", "jrwz-" + version);
		List<Map<String, String>> releases = StubServer.table("news_release");
		// Adds under the list's own lock, the same lock remove takes.
		synchronized (releases) {
			releases.add(release);
		}
		// Returned so the test can remove it later; List.remove drops the first map that is equal
		// in contents.
		return release;
	}

	private static void remove(Map<String, String> release) {
		List<Map<String, String>> releases = StubServer.table("news_release");
		synchronized (releases) {
			releases.remove(release);
		}
	}
}
