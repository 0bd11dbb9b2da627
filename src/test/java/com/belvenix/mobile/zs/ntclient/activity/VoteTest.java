/*
 * Walks the poll flow against StubServer, which starts once for the whole class and keeps its
 * tables between steps: the Vote1Activity list, the VoteDetailActivity ballot and the
 * VoteCompActivity results. A guest who taps a poll is sent to Log1Activity through the list's
 * alert dialog callback. Once a user is stored, the tests pull the list to reload it, vote for one
 * answer and check that the server's count and the results screen agree, including after the list
 * comes back from the background. assertResults holds the shared checks of the results screen.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Never stopped here, so both tests share one server and the votes it records.
		StubServer.start();
	}

	@Test
	public void aVoteIsCountedOnceAndItsResultsShowTheChosenAnswersShare() throws Exception {
		Vote1Activity guest = Robolectric.buildActivity(Vote1Activity.class).setup().get();
		ListView guestList = ((PullToRefreshListView) guest.findViewById(R.id.lv_content_uploadlist)).getRefreshableView();
		NewsListsTest.rows(guestList, 3);
		// A guest's tap raises an alert dialog; its confirm callback is called directly with index
		// 0, and Log1Activity is started.
		shadowOf(guestList).performItemClick(1);
		guest.onMyAlertDialogButtonClicked(null, ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(Log1Activity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		ActivityController<Vote1Activity> polls = Robolectric.buildActivity(Vote1Activity.class).setup();
		final Vote1Activity vote1 = polls.get();
		PullToRefreshListView ptr = (PullToRefreshListView) vote1.findViewById(R.id.lv_content_uploadlist);
		ListView list = ptr.getRefreshableView();
		NewsListsTest.rows(list, 3);
		// a finger pulls the list down from its top and lets go: the list reloads
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// From the press at y 10 the moves go 30, 50 … 390 in steps of 20, and the release comes
		// at y 400: a drag of 390 pixels.
		for (int y = 30; y <= 400; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		// The list is refreshing as soon as the finger lifts; the wait then runs until the reload
		// has finished.
		assertTrue(ptr.isRefreshing());
		final PullToRefreshListView pulled = ptr;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !pulled.isRefreshing();
			}
		});
		NewsListsTest.rows(list, 3);
		assertEquals("您最关注哪类民生问题？", NewsListsTest.text(list.getAdapter().getView(1, null, list), R.id.tv_title));
		// The second row shows 6 votes before this vote, and 7 after it, as checked further down.
		assertEquals("6", NewsListsTest.text(list.getAdapter().getView(1, null, list), R.id.tv_yuedu));
		// A pull up with no next page shows the last-page toast.
		vote1.onPullUpToRefresh(ptr);
		CommentActivityTest.toast("已经是最后一页了");

		shadowOf(list).performItemClick(1);
		// The detail screen is built from the Intent the list started, so the poll's extras reach
		// it unchanged.
		final VoteDetailActivity detail = Robolectric.buildActivity(VoteDetailActivity.class, shadowOf(vote1).getNextStartedActivity()).setup().get();
		final ViewGroup answers = (ViewGroup) detail.findViewById(R.id.ll_check);
		// The answer views are added after a background fetch, so the test waits for all three.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return answers.getChildCount() == 3;
			}
		});
		assertEquals("教育医疗", ((TextView) answers.getChildAt(1)).getText().toString());
		// Picks the second answer, then submits; the detail screen finishes once the vote is
		// accepted.
		answers.getChildAt(1).performClick();
		detail.findViewById(R.id.btn_lan_2).performClick();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The chosen answer is row 1 of the stub's pollanswer table, and its votes now read 3.
		Map<String, String> chosen = StubServer.table("pollanswer").get(1);
		assertEquals("3", chosen.get("votes"));
		// 7 votes, 3 of them for the chosen answer
		assertResults(shadowOf(detail).getNextStartedActivity());

		// back on the list the poll is reloaded and opens its results
		polls.pause().resume();
		final ListView reloaded = list;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return reloaded.getAdapter().getCount() == 3
						&& "7".equals(NewsListsTest.text(reloaded.getAdapter().getView(1, null, reloaded), R.id.tv_yuedu));
			}
		});
		shadowOf(list).performItemClick(1);
		// A one-slot array, because the anonymous Callable cannot assign a local; the click opens
		// the results only after a background check, so the started Intent is polled for.
		final Intent[] results = new Intent[1];
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				results[0] = shadowOf(vote1).getNextStartedActivity();
				return results[0] != null;
			}
		});
		assertResults(results[0]);
	}

	@Test
	public void aGuestWhoLogsInFromThePollListOpensAPollOnReturn() throws Exception {
		// A guest taps a poll, goes to login and the list is stopped; the user is stored while it
		// is stopped.
		ActivityController<Vote1Activity> polls = Robolectric.buildActivity(Vote1Activity.class).setup();
		Vote1Activity vote1 = polls.get();
		ListView list = ((PullToRefreshListView) vote1.findViewById(R.id.lv_content_uploadlist)).getRefreshableView();
		NewsListsTest.rows(list, 3);
		shadowOf(list).performItemClick(1);
		vote1.onMyAlertDialogButtonClicked(null, ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(Log1Activity.class.getName(), shadowOf(vote1).getNextStartedActivity().getComponent().getClassName());
		polls.pause().stop();
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		// After restart the same tap opens VoteDetailActivity, so the login state is read again on
		// return rather than kept from creation.
		polls.restart().start().resume();
		NewsListsTest.rows(list, 3);
		shadowOf(list).performItemClick(1);
		assertEquals(VoteDetailActivity.class.getName(), shadowOf(vote1).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertResults(Intent intent) {
		// tv_ren shows the total of 7 voters with its suffix.
		VoteCompActivity comp = Robolectric.buildActivity(VoteCompActivity.class, intent).setup().get();
		assertEquals("7人", ((TextView) comp.findViewById(R.id.tv_ren)).getText().toString());
		ViewGroup rows = (ViewGroup) comp.findViewById(R.id.ll_check);
		// each answer: its name row, then its bar with the share
		assertEquals(6, rows.getChildCount());
		// Rows 2 and 3 belong to the chosen second answer: 3 of 7 votes is 0.428571, shown to two
		// decimals as 42.86%.
		assertEquals("42.86%", ((TextView) ((ViewGroup) rows.getChildAt(3)).getChildAt(1)).getText().toString());
		// The chosen answer's name row has the checked background and the first answer's row the
		// unchecked one.
		assertEquals(R.drawable.vote_check, shadowOf(((ViewGroup) rows.getChildAt(2)).getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.vote_nocheck, shadowOf(((ViewGroup) rows.getChildAt(0)).getChildAt(0).getBackground()).getCreatedFromResId());
	}
}
