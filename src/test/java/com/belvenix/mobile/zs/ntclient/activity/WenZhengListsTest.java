package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class WenZhengListsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void newsPagesOnAPullAndARowOpensItsArticleWithItsPage() throws Exception {
		WZNewsActivity news = Robolectric.buildActivity(WZNewsActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.lv_content_uploadlist);
		ListView list = ptr.getRefreshableView();
		rows(list, 11);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("全市重点项目集中开工", text(row, R.id.tv_title));
		assertEquals("2024-05-12 09:00:00", text(row, R.id.tv_publishtime));
		assertEquals("2", text(row, R.id.tv_yuedu));
		news.onPullUpToRefresh(ptr);
		rows(list, 13);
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
		rows(list, 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_dv).getVisibility());
		row.findViewById(R.id.iv_thumb).performClick();
		Intent play = shadowOf(past).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals("http://hls.tvstation.example/vod/121.m3u8", play.getDataString());

		UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) uploads.findViewById(R.id.lv_content_uploadlist);
		rows(ptr.getRefreshableView(), 3);
		assertEquals("网友上传：路口积水严重", text(ptr.getRefreshableView().getAdapter().getView(1, null, list), R.id.tv_title));
		// a pull past the last page ends the refresh
		ptr.setRefreshing(false);
		uploads.onPullUpToRefresh(ptr);
		final PullToRefreshListView refreshing = ptr;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !refreshing.isRefreshing();
			}
		});

		uploads.findViewById(R.id.btn_upload_title).performClick();
		uploads.onMyAlertDialogButtonClicked(null, ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(Log1Activity.class.getName(), shadowOf(uploads).getNextStartedActivity().getComponent().getClassName());
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		Activity again = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		again.findViewById(R.id.btn_upload_title).performClick();
		assertEquals(MyUploadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	static void rows(final ListView list, final int count) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
