/*
 * Covers the question-and-answer screens against StubServer, which starts once for the class: the
 * WZNewsActivity news list, the FirstWZActivity past programmes, UploadListActivity, the
 * FirstWZNewActivity pager with its WZFirstFragment comment wall, and the WenZhengZbActivity live
 * page. The comment tests do not hard-code counts: count reads how many rows the stub's comment
 * table holds for post 158, and send records the table's size before a comment is sent so it can
 * pick out the row that comment added. Two tests tear the host down while background work is
 * pending and check that nothing fails afterwards.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class WenZhengTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once and never stopped, so comments sent by one test stay in the table for the
		// next.
		StubServer.start();
	}

	@Test
	public void newsPagesOnAPullAndARowOpensItsArticleWithItsPage() throws Exception {
		WZNewsActivity news = Robolectric.buildActivity(WZNewsActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.lv_content_uploadlist);
		ListView list = ptr.getRefreshableView();
		// The first load shows 11 rows; one pull up adds 2 to make 13, and a second pull finds no
		// further page and shows the last-page toast.
		NewsListsTest.rows(list, 11);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("全市重点项目集中开工", NewsListsTest.text(row, R.id.tv_title));
		assertEquals("2024-05-12 09:00:00", NewsListsTest.text(row, R.id.tv_publishtime));
		assertEquals("2", NewsListsTest.text(row, R.id.tv_yuedu));
		news.onPullUpToRefresh(ptr);
		NewsListsTest.rows(list, 13);
		news.onPullUpToRefresh(ptr);
		CommentActivityTest.toast("已经是最后一页了");

		// the tenth row is the last of page 1
		shadowOf(list).performItemClick(10);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("农产品展销会开幕", ((NewsInfo) detail.getSerializableExtra("newsInfo")).title);
		assertEquals(1, detail.getIntExtra("page", 0));
		assertEquals(2, ((NewsInfo) detail.getSerializableExtra("newsInfo")).fid);
	}

	@Test
	public void pastProgrammesPlayTheirVideoAndUploadsAskForALoginBeforeMyUploads() throws Exception {
		FirstWZActivity past = Robolectric.buildActivity(FirstWZActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) past.findViewById(R.id.lv_content_uploadlist)).getRefreshableView();
		NewsListsTest.rows(list, 4);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_dv).getVisibility());
		row.findViewById(R.id.iv_thumb).performClick();
		Intent play = shadowOf(past).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals("http://hls.tvstation.example/vod/121.m3u8", play.getDataString());

		UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) uploads.findViewById(R.id.lv_content_uploadlist);
		NewsListsTest.rows(ptr.getRefreshableView(), 3);
		assertEquals("网友上传：路口积水严重", NewsListsTest.text(ptr.getRefreshableView().getAdapter().getView(1, null, list), R.id.tv_title));
		// a pull past the last page ends the refresh
		ptr.setRefreshing(false);
		uploads.onPullUpToRefresh(ptr);
		final PullToRefreshListView refreshing = ptr;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !refreshing.isRefreshing();
			}
		});

		// With no user stored, the title button raises the login dialog, and its confirm sends the
		// user to Log1Activity.
		uploads.findViewById(R.id.btn_upload_title).performClick();
		uploads.onMyAlertDialogButtonClicked(null, ShadowAlertDialog.getLatestAlertDialog(), 0);
		Intent toLogin = shadowOf(uploads).getNextStartedActivity();
		assertEquals(Log1Activity.class.getName(), toLogin.getComponent().getClassName());
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		// back from the login screen the same list lets the user on to his uploads
		shadowOf(uploads).receiveResult(toLogin, Activity.RESULT_OK, null);
		uploads.findViewById(R.id.btn_upload_title).performClick();
		assertEquals(MyUploadActivity.class.getName(), shadowOf(uploads).getNextStartedActivity().getComponent().getClassName());
		Activity again = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		again.findViewById(R.id.btn_upload_title).performClick();
		assertEquals(MyUploadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPastProgrammeRowRecycledFromARowWithoutThumbnailShowsItsThumbnail() throws Exception {
		FirstWZActivity past = Robolectric.buildActivity(FirstWZActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) past.findViewById(R.id.lv_content_uploadlist)).getRefreshableView();
		NewsListsTest.rows(list, 4);
		// as a row of a post without thumbnail leaves it
		View recycled = list.getAdapter().getView(1, null, list);
		recycled.findViewById(R.id.main_rel).setVisibility(View.GONE);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, recycled, list).findViewById(R.id.main_rel).getVisibility());
	}

	@Test
	public void leavingTheWallWithinASecondOfAPullAtItsEndCrashesNothing() throws Exception {
		// Replaces the default handler so that an exception thrown by a delayed callback is
		// captured instead of lost; the original handler is restored in finally.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crash[0] = e;
			}
		});
		try {
			ActivityController<FirstWZNewActivity> host = Robolectric.buildActivity(FirstWZNewActivity.class).setup();
			// FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
			// position, so this finds the fragment of page 0.
			WZFirstFragment wall = (WZFirstFragment) host.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
			PullToRefreshListView ptr = (PullToRefreshListView) wall.getView().findViewById(R.id.lv_content_comment);
			// The list is expected to show one row more than the comments the stub holds for post
			// 158.
			NewsListsTest.rows(ptr.getRefreshableView(), 1 + count("158"));
			// the comments fit one page, so a pull waits a second and tells the end
			wall.onRefresh(ptr);
			// The host is destroyed before the one-second delay ends; the sleep of 1.5 seconds
			// lets it run out, and idling the main looper runs whatever it posted.
			host.pause().stop().destroy();
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(given);
		}
	}

	@Test
	public void theWallListsPost158sCommentsAndSendsOneWhenLoggedIn() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		FirstWZNewActivity activity = Robolectric.buildActivity(FirstWZNewActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager1);
		// Page 1 of the pager carries its own title; the wall is page 0.
		assertEquals("问政观察室", pager.getAdapter().getPageTitle(1));
		View wall = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0").getView();
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.lv_content_comment)).getRefreshableView();
		NewsListsTest.rows(list, 1 + count("158"));
		assertEquals("老张", NewsListsTest.text(list.getAdapter().getView(2, null, list), R.id.item_com_username));

		// The comment that was sent carries the stored user's id in its email field.
		Map<String, String> sent = send(wall, "问政问到点子上");
		assertEquals("7@mail.example", sent.get("email"));
		// The count is read again after the send, so the expected number of rows includes the new
		// comment, which is shown last.
		NewsListsTest.rows(list, 1 + count("158"));
		assertEquals("问政问到点子上", NewsListsTest.text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.item_com_con));
	}

	@Test
	public void leavingTheWallWhileACommentIsSentCrashesNothing() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		ActivityController<FirstWZNewActivity> host = Robolectric.buildActivity(FirstWZNewActivity.class).setup();
		View wall = host.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0").getView();
		NewsListsTest.rows(((PullToRefreshListView) wall.findViewById(R.id.lv_content_comment)).getRefreshableView(), 1 + count("158"));
		((EditText) wall.findViewById(R.id.edt)).setText("节目很实在");
		// The host is destroyed straight after the click, yet the success toast still appears, so
		// finishing the send needs nothing from the destroyed screen.
		wall.findViewById(R.id.btn_tw).performClick();
		host.pause().stop().destroy();
		CommentActivityTest.toast("发送成功，请等待审核");
	}

	/** Sends an empty comment, then text, from a screen's comment bar: the comment the stub stored for post 158. */
	private static Map<String, String> send(View screen, String text) throws Exception {
		// An empty comment is refused with a toast and adds nothing to the table.
		screen.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("评论内容不能为空");
		// The table's size before the send is the index at which the new comment will appear.
		int comments = StubServer.table("comment").size();
		((EditText) screen.findViewById(R.id.edt)).setText(text);
		screen.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("发送成功，请等待审核");
		Map<String, String> sent = StubServer.table("comment").get(comments);
		assertEquals("158", sent.get("post"));
		return sent;
	}

	/** The comments the stub holds for a post. */
	private static int count(String post) {
		// Counts the comment rows whose "post" value equals the given post.
		int n = 0;
		for (Map<String, String> c : StubServer.table("comment")) {
			n += post.equals(c.get("post")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theLivePageGetsTheUserTheStreamPlaysAndACommentGoesToPost158() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang@mail.example", "secret", "7", "13800001111", "");
		WenZhengZbActivity live = Robolectric.buildActivity(WenZhengZbActivity.class).setup().get();
		WebView web = (WebView) live.findViewById(R.id.wb);
		// After the page finishes, the screen runs sendToAndroid with the stored user's id, second
		// saveUserInfo value and phone, joined by commas.
		assertEquals("http://wenzheng.tvstation.example/nnwz/live_telecast.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://wenzheng.tvstation.example/nnwz/live_telecast.html");
		assertEquals("javascript:sendToAndroid('7,zhang@mail.example,13800001111')", shadowOf(web).getLastLoadedUrl());

		// Installing the player engine package makes a tap on rel_zb launch that package's
		// PlayingActivity with the live stream address.
		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.baidu.cyberplayer.engine";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		live.findViewById(R.id.rel_zb).performClick();
		Intent play = shadowOf(live).getNextStartedActivity();
		assertEquals("com.baidu.cyberplayer.engine.PlayingActivity", play.getComponent().getClassName());
		assertEquals("http://hls.tvstation.example/hls/NEWS_XW.m3u8", play.getDataString());

		// The whole window is the comment bar's root here; the stored comment's name is the user's
		// second saveUserInfo value.
		Map<String, String> sent = send(live.getWindow().getDecorView(), "现场直播很清楚");
		assertEquals("zhang@mail.example", sent.get("name"));
		assertEquals("现场直播很清楚", sent.get("content"));
	}
}
