/*
 * Robolectric tests of the launch screen. Each of its three choices should start the matching
 * screen and finish the launch screen. A saved user should see the buttons hidden and be forwarded
 * to the main screen after WAIT_TIME. A tap before that delay should start the main screen only
 * once. The first launch in a fresh environment should clear a saved user. The choose helper
 * builds a new LaunchActivity, clicks one view, and then builds the Activity from the intent that
 * was started.
 */
package com.belvenix.mobile.zs.ntclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belvenix.mobile.zs.ntclient.activity.Log1Activity;
import com.belvenix.mobile.zs.ntclient.activity.Reg1Activity;
import com.belvenix.mobile.zs.ntclient.activity.voteNewActivity;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.renmeza.mobile.jrwz.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void eachChoiceOpensItsScreenAndLeavesTheLaunchScreen() throws Exception {
		assertTrue(choose(R.id.btn_lan_1) instanceof Reg1Activity);
		assertTrue(choose(R.id.btn_lan_2) instanceof Log1Activity);
		// The rel_lan area is the enter choice; the main screen it opens must receive the launch
		// extra set to true.
		Activity enter = choose(R.id.rel_lan);
		assertTrue(enter instanceof voteNewActivity);
		assertTrue(enter.getIntent().getBooleanExtra("launch", false));
	}

	@Test
	public void aLoggedInUserGoesOnToTheMainScreenByItself() {
		// This first launch runs before the user is saved, so the clearing checked in
		// aNewVersionLogsTheUserOut happens now and leaves the next launch logged in.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Saves a user so the following launch treats someone as logged in.
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(View.GONE, launch.findViewById(R.id.btn_lan_1).getVisibility());
		assertEquals(View.GONE, launch.findViewById(R.id.btn_lan_2).getVisibility());
		// Advancing the main looper by WAIT_TIME fires the delayed jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchActivity.WAIT_TIME));

		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(voteNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("launch", false));
		assertTrue(launch.isFinishing());
	}

	@Test
	public void aLoggedInUserWhoTapsBeforeTheJumpGetsTheMainScreenOnce() {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The click starts the main screen at once, before the delay has passed.
		launch.findViewById(R.id.rel_lan).performClick();
		assertEquals(voteNewActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchActivity.WAIT_TIME));
		// After the delay nothing more is started, so the pending jump must not open a second main
		// screen once the user has tapped.
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void aNewVersionLogsTheUserOut() {
		MySQliteOpenHelper helper = new MySQliteOpenHelper(RuntimeEnvironment.getApplication());
		helper.saveUserInfo("zhang", "zhang", "secret", "7", "", "");

		// First launch here, with a user already saved; it is expected to clear that user and show
		// the login button.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		// After the clear, getUsername gives an empty string rather than null.
		assertEquals("", helper.getUsername());
		assertEquals(View.VISIBLE, launch.findViewById(R.id.btn_lan_2).getVisibility());
	}

	private static Activity choose(int id) throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(id).performClick();
		assertTrue(launch.isFinishing());
		Intent next = shadowOf(launch).getNextStartedActivity();
		// Builds the started Activity from its own intent, so tests can check the extras it
		// received.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}
}
