/*
 * Drives the article screen, the plain web page screen and the collection list in Robolectric
 * against a stub HTTP server that is started once per class. The article helper fetches and parses
 * an article the same way the news list does, and open hands it to NewsDetailActivity as the
 * serialized "newsInfo" extra. Content reaches the WebView asynchronously, so the tests poll with
 * Idle.until until HTML has been loaded before they check it. Each click is then checked through
 * the next intent queued on the shadow activity, or through the latest toast or dialog.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.PreferencesModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.model.news.TopNewsInfo;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	/**
	 * Runs before any test, because the article helper and every screen here read from this
	 * server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** The article of that title on the first page of a category, as the news list gets it. */
	static NewsInfo article(int fid, String title) {
		ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
		// Fetches page 1 of the category from the stub server and parses it into list; the
		// next-page and top-news holders get filled too but are thrown away, so only the plain
		// article rows are searched.
		WAPI.parse_category_detail_list_content(WAPI.get_content_from_remote_url(
				"http://portal.example:80/plugin.php?id=nantong_source:api_get_articles&fid=" + fid + "&page=1", 4000),
				list, new NextPageInfo(""), new TopNewsInfo());
		// Titles are matched exactly, and the first match returns, so with a duplicate title the
		// earlier row wins.
		for (NewsInfo ni : list) {
			if (ni.title.equals(title)) {
				return ni;
			}
		}
		// An unknown title fails the test at once, with the title as the message, instead of
		// handing null to the caller.
		throw new AssertionError(title);
	}

	private static NewsDetailActivity open(NewsInfo ni) {
		// The extra key must be "newsInfo", the key the detail screen reads; setup runs create,
		// start and resume, so the views exist when this returns.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsInfo", ni);
		return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
	}

	@Test
	public void showsTheArticleWithItsVideoKeepsTheFontSizeSharesAndFollowsItsLinks() throws Exception {
		final NewsDetailActivity detail = open(article(3, "视频：夜游古运河"));
		final WebView web = (WebView) detail.findViewById(R.id.wv_content_newsdetail);
		// Waits until loadDataWithBaseURL has been called at least once, since the page HTML is
		// built and handed over off the calling path.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The HTML must keep the body text and must not contain the video link text; the video
		// gets its own panel, checked next.
		assertTrue(shown.contains("古运河夜景灯光秀") && !shown.contains("观看视频"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_video_show_newsdetail).getVisibility());
		// Pressing start fires a view intent whose data is article 121's stream address.
		detail.findViewById(R.id.video_btn_start).performClick();
		assertEquals("http://hls.tvstation.example/vod/121.m3u8", shadowOf(detail).getNextStartedActivity().getDataString());

		// Opens the font panel and picks its fourth choice (index 3); the choice must be stored in
		// preferences as 3 and mapped to the WebView's LARGEST text size.
		detail.findViewById(R.id.bottom_btn_font).performClick();
		((ViewGroup) detail.findViewById(R.id.btv_font)).getChildAt(3).performClick();
		assertEquals(3, PreferencesModel.getInstance(detail).getFontSize());
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
		// A second article screen must show choice 3 as selected, so the size is read back from
		// preferences and not only from this screen.
		assertTrue(((ViewGroup) open(article(2, "地铁三号线进入试运行")).findViewById(R.id.btv_font)).getChildAt(3).isSelected());

		detail.findViewById(R.id.bottom_btn_share).performClick();
		detail.findViewById(R.id.btn_share_weibo).performClick();
		// Runs the work posted to the main looper, so the share handler's toast exists before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("立即分享", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.bottom_btn_comment).performClick();
		// The comment screen must receive the same article, identified by id 121.
		Intent comment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(121, ((NewsInfo) comment.getSerializableExtra("newsInfo")).id);

		// Calls the WebView client directly with the custom schemes the article HTML uses:
		// "viewpic:1" opens the picture viewer at index 1 and flags that it came from an article.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "viewpic:1");
		Intent pictures = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(1, pictures.getIntExtra("position", 0));
		assertTrue(pictures.getBooleanExtra("fromNewsDetail", false));
		// The playvideo link carries a URL-encoded address, and the started intent must hold the
		// decoded form.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "playvideo://http%3A%2F%2Fhls.tvstation.example%2Fvod%2F121.mp4");
		assertEquals("http://hls.tvstation.example/vod/121.mp4", shadowOf(detail).getNextStartedActivity().getDataString());
		// A tel link must bring up a dialog instead of being loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anArticleWithASingleQuotedLinkShowsItsText() throws Exception {
		// Built by hand, so no server data is involved, only the content string.
		NewsInfo ni = new NewsInfo();
		ni.content = "<p><a href='http://portal.example/content/post/101.html'>详情</a></p><p>市民热线今日开通。</p>";
		final WebView web = (WebView) open(ni).findViewById(R.id.wv_content_newsdetail);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		// The paragraph holding the single-quoted link is dropped whole, and only the next
		// paragraph reaches the WebView.
		assertEquals("<p>市民热线今日开通。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aWebPageOpensItsUrlAndFollowsItsLinkRules() {
		String url = "http://portal.example/content/post/101.html";
		// WebDetailActivity reads the address from the "url" extra and loads it straight away.
		WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("url", url)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_content_web);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Simulates the end of the page load; the progress bar must be GONE afterwards.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, page.findViewById(R.id.pb_fragment_webdetail).getVisibility());

		// A non-http scheme such as rtsp goes out as a view intent, while an http link is loaded
		// in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rtsp://hls.tvstation.example/live/tv1");
		assertEquals("rtsp://hls.tvstation.example/live/tv1", shadowOf(page).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/content/post/102.html");
		assertEquals("http://portal.example/content/post/102.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aCollectedArticleIsListedOpensAndIsDeletedOnLongPress() throws Exception {
		NewsInfo ni = article(2, "地铁三号线进入试运行");
		NewsDetailActivity detail = open(ni);
		// Collecting stores the article, and the collect screen built next must read back exactly
		// that one row.
		detail.findViewById(R.id.bottom_btn_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		final ListView list = (ListView) collect.findViewById(R.id.lv_content_collect);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		assertEquals("地铁三号线进入试运行",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_collect_news_title)).getText().toString());
		// Clicking the row reopens the article, matched by id.
		shadowOf(list).performItemClick(0);
		assertEquals(ni.id, ((NewsInfo) shadowOf(collect).getNextStartedActivity().getSerializableExtra("newsInfo")).id);

		final View row = list.getAdapter().getView(0, null, list);
		// Stands in for a long press by calling onContextItemSelected with a menu item whose info
		// points at row 0, as a context menu would pass it.
		collect.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		// Checked without waiting, so the delete empties the list at once.
		assertEquals(0, list.getCount());
		detail = open(ni);
		// After the delete the button toggles again: the first press collects, the second removes.
		detail.findViewById(R.id.bottom_btn_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bottom_btn_collect).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}
}
