/*
 * Exercises SearchActivity's keyword checks and its paged results against the stub server, polling
 * with Idle.until until the list has the expected number of rows.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void anEmptyOrOneCharacterKeywordSearchesNothing() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.lv_content_search);
		// A refresh before any search shows the last-page toast; the toasts are then reset so that
		// the next check can see that none follows.
		search.onRefresh(ptr);
		CommentActivityTest.toast("已经是最后一页了");
		ShadowToast.reset();

		// An empty keyword searches nothing and stays silent: no toast, the empty view shown and
		// the progress bar hidden.
		search.findViewById(R.id.btn_search_title).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty_search).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.pb_wait_search).getVisibility());

		((EditText) search.findViewById(R.id.et_search_title)).setText("市");
		search.findViewById(R.id.btn_search_title).performClick();
		assertEquals("关键字至少两个字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aKeywordListsItsResultsPageByPage() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.lv_content_search);
		final ListView list = ptr.getRefreshableView();
		((EditText) search.findViewById(R.id.et_search_title)).setText("本市");
		search.findViewById(R.id.btn_search_title).performClick();
		// The first page gives 11 rows and one refresh brings 13; a further refresh only shows the
		// last-page toast.
		rows(list, 11);
		search.onRefresh(ptr);
		rows(list, 13);
		search.onRefresh(ptr);
		CommentActivityTest.toast("已经是最后一页了");

		// Row 1 is the first result.
		shadowOf(list).performItemClick(1);
		assertEquals("全市重点项目集中开工", ((NewsInfo) shadowOf(search).getNextStartedActivity().getSerializableExtra("newsInfo")).title);
	}

	private static void rows(final ListView list, final int count) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}
}
