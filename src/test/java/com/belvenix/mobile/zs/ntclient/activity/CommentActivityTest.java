/*
 * Tests CommentActivity against StubServer, using articles built by NewsDetailTest.article. It
 * covers paging with pull-to-refresh, the login prompt for a logged-out sender, sending once
 * logged in, and a refused send for an unknown article. Replies arrive later than the clicks, so
 * each check waits through Idle.until.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Opens the screen for one article, with the page number passed as an extra.
	 */
	private static CommentActivity open(NewsInfo ni, int page) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("newsInfo", ni).putExtra("page", page);
		return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
	}

	/**
	 * Waits until the latest toast has this text. A toast with the same text shown earlier also
	 * ends the wait, since nothing is counted.
	 */
	static void toast(final String text) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void listsTheCommentsPageByPageAndAsksALoggedOutUserToLogIn() throws Exception {
		CommentActivity comments = open(NewsDetailTest.article(2, "社区医院开设夜间门诊"), 1);
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.lv_content_comment);
		final ListView list = ptr.getRefreshableView();
		final View wait = comments.findViewById(R.id.pb_comment);
		// The first page has loaded once pb_comment is gone; it holds one comment.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return wait.getVisibility() == View.GONE;
			}
		});
		assertEquals(1, list.getCount());
		// Each refresh asks for the next page. The second page adds one comment, and the third
		// refresh reports that there are no more pages.
		comments.onRefresh(ptr);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		assertEquals("方便了上班族", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_com_con)).getText().toString());
		comments.onRefresh(ptr);
		toast("已经是最后一页了");

		// Stored comments are counted so the refused send and the accepted one can be checked by
		// the difference.
		int stored = StubServer.table("comment").size();
		((EditText) comments.findViewById(R.id.comment_edit_send)).setText("路过");
		comments.findViewById(R.id.comment_btn_send).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Button 0 of the alert starts Log1Activity, and nothing is stored.
		comments.onMyAlertDialogButtonClicked(null, dialog, 0);
		Intent login = shadowOf(comments).getNextStartedActivity();
		assertEquals(Log1Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(stored, StubServer.table("comment").size());

		// back from the login screen logged in, the comment is sent
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		// Returning from login with RESULT_OK, once a user is saved, lets the next send go
		// through.
		shadowOf(comments).receiveResult(login, Activity.RESULT_OK, null);
		comments.findViewById(R.id.comment_btn_send).performClick();
		toast("发送成功，请等待审核");
		assertEquals(stored + 1, StubServer.table("comment").size());
	}

	@Test
	public void aLoggedInUsersCommentIsStoredAndListedNextTime() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		NewsInfo ni = NewsDetailTest.article(2, "图书馆延长开放时间");
		CommentActivity comments = open(ni, 1);
		// nanoTime makes the text unique, so the last stored row is known to be this test's own.
		String text = "步道很漂亮" + System.nanoTime();
		((EditText) comments.findViewById(R.id.comment_edit_send)).setText(text);
		comments.findViewById(R.id.comment_btn_send).performClick();
		toast("发送成功，请等待审核");
		Map<String, String> stored = StubServer.table("comment").get(StubServer.table("comment").size() - 1);
		assertEquals(text, stored.get("content"));
		// The stored email is built from the user id 7.
		assertEquals("7@appmaker.example", stored.get("email"));

		final ListView list = ((PullToRefreshListView) open(ni, 1).findViewById(R.id.lv_content_comment)).getRefreshableView();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		// Reopening lists the new comment second, with the user name shown in the masked form
		// asserted.
		assertEquals("zha****hang", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_com_username)).getText().toString());

		NewsInfo gone = new NewsInfo();
		// An id the server does not know makes the send fail.
		gone.id = 9999;
		comments = open(gone, 1);
		((EditText) comments.findViewById(R.id.comment_edit_send)).setText(text);
		comments.findViewById(R.id.comment_btn_send).performClick();
		toast("发送失败，请重试");
	}
}
