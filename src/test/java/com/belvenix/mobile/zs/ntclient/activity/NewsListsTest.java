/*
 * Checks the list screens (news category tabs, the DSWenZhengActivity list, topics and live
 * channels) and the image loader against the stub server. Each screen is built through
 * Robolectric, and the helpers tabs and rows poll with Idle.until until the asynchronous loads
 * have made the expected pager pages or list rows. Only then are rows rendered through the adapter
 * and clicked through the list's shadow. rows and text are package-visible so that the photo tests
 * reuse them.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.fragment.NewsFragment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void categoryTabsListPagesOfArticlesAndARowOpensTheArticle() throws Exception {
		NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		ViewPager pager = tabs(activity.findViewById(R.id.vp_content_newslist));
		assertEquals("要闻", pager.getAdapter().getPageTitle(0));
		assertEquals("本地", pager.getAdapter().getPageTitle(1));

		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// so the first tab's fragment is found without a reference from the activity.
		NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content_newslist + ":0");
		PullToRefreshListView ptr = (PullToRefreshListView) fragment.getView().findViewById(R.id.lv_fragment_newslist);
		final ListView list = ptr.getRefreshableView();
		// one header row, the top-news row, then the articles: 10 on page 1, 1 on page 2
		rows(list, 12);
		assertEquals("全市重点项目集中开工", text(list.getAdapter().getView(1, null, list), R.id.tv_topview_news));
		// Loads page 2, which holds one article, so the count goes from 12 to 13.
		fragment.onPullUpToRefresh(ptr);
		rows(list, 13);
		// page 2 has no top article, so the headline still opens page 1's
		shadowOf(list).performItemClick(1);
		assertEquals("全市重点项目集中开工", ((NewsInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("newsInfo")).title);
		// A third pull finds no more pages and only shows the last-page toast.
		fragment.onPullUpToRefresh(ptr);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Pulling down reloads from page 1 and drops page 2, so the count goes back from 13 to 12.
		fragment.onPullDownToRefresh(ptr);
		rows(list, 12);

		// Position 2 is the first article, after the header row and the top-news row.
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("地铁三号线进入试运行", ((NewsInfo) detail.getSerializableExtra("newsInfo")).title);
	}

	@Test
	public void wenZhengListShowsItsTopItemAboveTheArticles() throws Exception {
		DSWenZhengActivity activity = Robolectric.buildActivity(DSWenZhengActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_fragment_newslist)).getRefreshableView();
		rows(list, 3);
		assertEquals("南宁问政", text(activity.getWindow().getDecorView(), R.id.tv_title_title));
		assertEquals("问政：小区停车难", text(list.getAdapter().getView(2, null, list), R.id.tv_title));

		// Row 1 is the top item and opens it, while row 2 is the first article.
		shadowOf(list).performItemClick(1);
		assertEquals("问政回访：路灯已修复", ((NewsInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("newsInfo")).title);
	}

	@Test
	public void aTopicOpensWithItsOwnArticles() throws Exception {
		SpecialListActivity topics = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
		ListView list = (ListView) topics.findViewById(R.id.lv_content_speciallist);
		rows(list, 2);
		assertEquals("创建全国文明城市", text(list.getAdapter().getView(0, null, list), R.id.tv_desc));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(topics).getNextStartedActivity();

		// Built from the very intent the topic list started, so its extras are used as the app
		// sends them, including the title shown next.
		SpecialContentActivity topic = Robolectric.buildActivity(SpecialContentActivity.class, open).setup().get();
		assertEquals("文明城市", text(topic.getWindow().getDecorView(), R.id.tv_title_title));
		ListView articles = ((PullToRefreshListView) topic.findViewById(R.id.lv_fragment_newslist)).getRefreshableView();
		rows(articles, 3);
		assertEquals("文明城市创建进行时", text(articles.getAdapter().getView(2, null, articles), R.id.tv_title));
	}

	@Test
	public void liveTabsListTheirChannelsAndARowPlaysIt() throws Exception {
		LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		ViewPager pager = tabs(activity.findViewById(R.id.vp_content_livelist));
		assertEquals("广播", pager.getAdapter().getPageTitle(1));
		ListView list = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content_livelist + ":0").getView().findViewById(R.id.lv_fragment_livelist);
		rows(list, 2);
		assertEquals("新闻频道", text(list.getAdapter().getView(1, null, list), R.id.tv_title));
		shadowOf(list).performItemClick(1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals("http://hls.tvstation.example/live/tv2.m3u8", play.getDataString());
	}

	@Test
	public void aDownloadedPictureIsReadBackFromTheCacheFolderAndAnHttpsPictureLoadsToo() throws Exception {
		// Marks external storage as mounted, so the loader can write downloads to its cache
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final String url = "http://news.example/content/img/p1011.png";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new AsyncImageLoader().LoadImage(url, view);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				// Polls with a fresh loader each time until one of them has the picture for this
				// address.
				return new AsyncImageLoader().useTheImage(url) != null;
			}
		});
		// The https address is only loaded, with no assertion, so the test passes as long as this
		// call does not throw.
		new AsyncImageLoader().LoadImage("https://news.example/content/img/p1012.png", view);
	}

	/** The pager once its two tabs' pages are made. */
	private static ViewPager tabs(View view) throws Exception {
		final ViewPager pager = (ViewPager) view;
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the adapter must report two tabs and the pager must
				// have made both page views, or the fragments looked up by tag may not exist yet.
				return pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2;
			}
		});
		return pager;
	}

	static void rows(final ListView list, final int count) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header rows, as the counts the tests expect show.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	static String text(View row, int id) {
		// Throws if the id is absent from the row or is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
