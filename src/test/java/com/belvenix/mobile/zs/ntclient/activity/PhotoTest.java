/*
 * Covers the photo list, the photo viewer with its save, collect, share and comment actions, the
 * picture wall in FirstWZNewActivity, and the plain image screen, all against the stub server.
 * Most tests reach a viewer through viewer(), which loads the photo list and clicks the row of the
 * wanted set; shown() then waits until the viewer's pager has its pages. save() first waits for
 * the cache file named by the MD5 of the picture address, because the viewer saves from that file,
 * as the failing-save test shows. Gallery inserts are read from the shadow content resolver once a
 * null provider is registered for the MediaStore authority.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static com.belvenix.mobile.zs.ntclient.activity.NewsListsTest.rows;
import static com.belvenix.mobile.zs.ntclient.activity.NewsListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.utils.MD5Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void photoSetsListPageByPageAndARowOpensItsSet() throws Exception {
		PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_content_photolist);
		ListView list = ptr.getRefreshableView();
		// one header row, then the sets: 10 on page 1, 1 on page 2
		rows(list, 11);
		// Row 2 is the second set after the header; it fills its third preview, while row 3's set
		// hides its second preview but keeps the slot (INVISIBLE, not GONE).
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("春季花展", text(row, R.id.tv_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_preview3).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.iv_preview2).getVisibility());
		// Page 2 holds one set, so the count goes from 11 to 12, and row 11 is that set.
		activity.onPullUpToRefresh(ptr);
		rows(list, 12);
		assertEquals("组图11", text(list.getAdapter().getView(11, null, list), R.id.tv_title));
		activity.onPullUpToRefresh(ptr);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Pulling down reloads page 1 only, back to 11 rows.
		activity.onPullDownToRefresh(ptr);
		rows(list, 11);

		shadowOf(list).performItemClick(2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), open.getComponent().getClassName());
		// The set on row 2 carries four comma-separated picture addresses, and the viewer opens at
		// position 0.
		assertEquals(4, ((NewsInfo) open.getSerializableExtra("newsInfo")).pictures.split(",").length);
		assertEquals(0, open.getIntExtra("position", -1));
	}

	@Test
	public void aLoadedPageReachesTheRowsOnlyWhenItIsShown() throws Exception {
		PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_content_photolist);
		ListView list = ptr.getRefreshableView();
		rows(list, 11);
		activity.onPullUpToRefresh(ptr);
		// page 2 is fetched while the list is on screen; its rows wait for the UI thread
		long end = System.currentTimeMillis() + 1000;
		// Sleeps instead of idling the main looper, so rows posted to the UI thread cannot be
		// added yet; the count must still be 11, and rows() then lets them through.
		while (list.getAdapter().getCount() == 11 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(11, list.getAdapter().getCount());
		rows(list, 12);
	}

	@Test
	public void aSaveOfAPictureNotHeldYetFailsAndLeavesNothingBehind() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null provider under the MediaStore authority lets the shadow resolver record gallery
		// inserts, read later with getInsertStatements.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// Set 703 is on row 3 and holds one picture, so the viewer has a single page.
		PhotoDetailActivity viewer = viewer(703);
		shown(viewer, 1);
		// the cache is cleaned, as the settings screen does, before the picture is saved
		final File held = new File(SDcardUtils.CACHE_IAMGE, MD5Util.getMD5Encoding(((NewsInfo) viewer.getIntent().getSerializableExtra("newsInfo")).pictures));
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return held.length() > 0;
			}
		});
		// The bytes are kept so the file can be put back after the failing save.
		byte[] picture = Files.readAllBytes(held.toPath());
		held.delete();
		viewer.findViewById(R.id.bottom_btn_save).performClick();
		CommentActivityTest.toast("保存失败");
		// The failed save must neither write 703_0.png nor insert a gallery row.
		assertFalse(new File(SDcardUtils.IMAGE_SAVE_PATH, "703_0.png").exists());
		assertEquals(0, shadowOf(viewer.getContentResolver()).getInsertStatements().size());
		// Putting the bytes back makes the same save succeed, so the failure came only from the
		// missing cache file.
		Files.write(held.toPath(), picture);
		assertEquals("已保存到相册", save(viewer, 0));
	}

	@Test
	public void theViewerSavesTheShownPictureOnceUnderItsSetAndIndex() throws Exception {
		// a device with its card; the gallery lets this app (target 19) give the file's path
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		PhotoDetailActivity viewer = viewer(701);
		// Set 701 has three pictures; the counter text ends in a space, "(1/3) ".
		assertEquals("(1/3) ", shown(viewer, 3));
		((ViewPager) viewer.findViewById(R.id.vp_content_photodetail)).setCurrentItem(1);
		assertEquals("(2/3) ", text(viewer.getWindow().getDecorView(), R.id.tv_count_photodetail));
		assertEquals("已保存到相册", save(viewer, 1));
		File saved = new File(SDcardUtils.IMAGE_SAVE_PATH, "701_1.png");
		assertTrue(saved.length() > 0);
		// The first gallery insert's DATA column must be the saved file's absolute path.
		ContentValues gallery = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved.getAbsolutePath(), gallery.getAsString(MediaStore.Images.ImageColumns.DATA));
		// Saving the same picture again reports it as already saved instead of writing a second
		// time.
		assertEquals("图片已保存过", save(viewer, 1));

		// A different set, 702 at index 0, still saves, so the already-saved check goes by set and
		// index.
		PhotoDetailActivity next = viewer(702);
		shown(next, 4);
		assertEquals("已保存到相册", save(next, 0));
		assertTrue(new File(SDcardUtils.IMAGE_SAVE_PATH, "702_0.png").length() > 0);
	}

	@Test
	public void fromAnArticleTheViewerFetchesItsPictures() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class)
				.putExtra("newsInfo", NewsDetailTest.article(3, "视频：夜游古运河")).putExtra("fromNewsDetail", true).putExtra("position", 1);
		PhotoDetailActivity viewer = Robolectric.buildActivity(PhotoDetailActivity.class, i).setup().get();
		assertEquals("(2/2) ", shown(viewer, 2));
		// Comments are not offered in this mode, so the button is INVISIBLE.
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.bottom_btn_comment).getVisibility());
	}

	@Test
	public void aSaveFromAnArticleWhosePicturesDidNotLoadFails() throws Exception {
		NewsInfo article = NewsDetailTest.article(3, "视频：夜游古运河");
		// The article is fetched first and the server is then stopped, so the viewer's own picture
		// fetch fails.
		StubServer.stop();
		try {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class)
					.putExtra("newsInfo", article).putExtra("fromNewsDetail", true).putExtra("position", 0);
			final PhotoDetailActivity viewer = Robolectric.buildActivity(PhotoDetailActivity.class, i).setup().get();
			Idle.until(new Callable<Boolean>() {
				public Boolean call() {
					// The failed fetch leaves zero pictures, shown as "(1/0) ".
					return "(1/0) ".equals(text(viewer.getWindow().getDecorView(), R.id.tv_count_photodetail));
				}
			});
			viewer.findViewById(R.id.bottom_btn_save).performClick();
			CommentActivityTest.toast("保存失败");
		} finally {
			// Restarts the server even when an assertion fails, because the other tests in this
			// class need it running.
			StubServer.start();
		}
	}

	@Test
	public void aSetIsCollectedSharedAndCommented() throws Exception {
		PhotoDetailActivity viewer = viewer(701);
		viewer.findViewById(R.id.bottom_btn_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.lv_content_collect);
		rows(list, 1);
		// A collected photo set shows its title in item_collect_title, while an article uses
		// item_collect_news_title.
		assertEquals("运河夜景", text(list.getAdapter().getView(0, null, list), R.id.item_collect_title));
		shadowOf(list).performItemClick(0);
		PhotoDetailActivity again = Robolectric.buildActivity(PhotoDetailActivity.class, shadowOf(collect).getNextStartedActivity()).setup().get();
		shown(again, 3);
		// The set reopened from the collect list is still collected, so one press removes it.
		again.findViewById(R.id.bottom_btn_collect).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

		View panel = viewer.findViewById(R.id.ll_share_photodetail);
		viewer.findViewById(R.id.bottom_btn_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Only counts toasts, since the text shown after the share press is not checked; any new
		// toast ends the wait.
		final int toasts = ShadowToast.shownToastCount();
		viewer.findViewById(R.id.btn_share_qq).performClick();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// Clicking the panel itself hides it with GONE.
		panel.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		viewer.findViewById(R.id.bottom_btn_comment).performClick();
		Intent comment = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(701, ((NewsInfo) comment.getSerializableExtra("newsInfo")).id);
	}

	@Test
	public void thePictureWallLoadsMoreAndATileOpensItsPicture() throws Exception {
		FirstWZNewActivity host = Robolectric.buildActivity(FirstWZNewActivity.class).setup().get();
		((ViewPager) host.findViewById(R.id.pager1)).setCurrentItem(1);
		WZThrFragment wall = (WZThrFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":1");
		// post 1101 has three pictures, 1102 none, 1103 two, 1104-1110 two each, more than the screen holds; 1111 is on page 2
		tiles(wall, 19);
		// a swipe up to the end of the wall, as a user's fling, loads the next page
		View scroll = wall.getView().findViewById(R.id.list);
		// Five events 10 ms apart at x 100 drag the finger from y 380 up to y 0; the first is a
		// DOWN, the last an UP and the rest MOVEs.
		int[] ys = { 380, 300, 200, 100, 0 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, ys[i], 0));
		}
		ViewGroup columns = tiles(wall, 20);
		View tile = null;
		// Tiles are spread over three columns, so every column is searched for the tile tagged 4
		// under actionImage. Counting tiles from 0, 1101 takes 0 to 2 and 1103 takes 3 and 4, so
		// tag 4 is 1103's second picture, which matches the id and "(2/2) " checked below.
		for (int c = 0; c < 3; c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int j = 0; j < column.getChildCount(); j++) {
				if (Integer.valueOf(4).equals(column.getChildAt(j).getTag(R.id.actionImage))) {
					tile = column.getChildAt(j);
				}
			}
		}
		tile.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(1103, ((NewsInfo) open.getSerializableExtra("newsInfo")).id);
		assertEquals("(2/2) ", shown(Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get(), 2));
	}

	@Test
	public void theImageViewShowsTheFileItIsHanded() throws Exception {
		File file = File.createTempFile("picture", ".png");
		// A 40 × 30 picture is written, and the shown bitmap must keep that size.
		Files.write(file.toPath(), StubServer.png(40, 30, 0x3949AB));
		ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("imagepath", file.getPath())).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_image)).getDrawable();
		assertEquals(40, shown.getBitmap().getWidth());
		assertEquals(30, shown.getBitmap().getHeight());
	}

	/** The set of that id, as the photo list hands it on. */
	private static PhotoDetailActivity viewer(int id) throws Exception {
		PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_content_photolist)).getRefreshableView();
		rows(rows, 11);
		// Set ids start at 701 on row 1, after the header, so id − 700 is the row: 701 → 1, 703 →
		// 3.
		shadowOf(rows).performItemClick(id - 700);
		return Robolectric.buildActivity(PhotoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The count the viewer shows once its pages are there. */
	private static String shown(final PhotoDetailActivity viewer, final int pages) throws Exception {
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_content_photodetail);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				// Also needs a page view, so the counter text has been set before it is read.
				return pager.getAdapter().getCount() == pages && pager.getChildCount() > 0;
			}
		});
		return text(viewer.getWindow().getDecorView(), R.id.tv_count_photodetail);
	}

	/** Saves the shown picture once the viewer holds it, and gives the answer. */
	private static String save(PhotoDetailActivity viewer, int index) throws Exception {
		// The index picks one address from the comma-separated list, and the MD5 of that address
		// names the cache file.
		String url = ((NewsInfo) viewer.getIntent().getSerializableExtra("newsInfo")).pictures.split(",")[index];
		final File held = new File(SDcardUtils.CACHE_IAMGE, MD5Util.getMD5Encoding(url));
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return held.length() > 0;
			}
		});
		viewer.findViewById(R.id.bottom_btn_save).performClick();
		// A save first shows a progress toast; waits until the answer replaces it.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !"正在保存…".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The wall's tiles, once that many are there. */
	private static ViewGroup tiles(WZThrFragment wall, final int count) throws Exception {
		// The scroll view's first child holds the columns, and each column holds its tiles.
		final ViewGroup columns = (ViewGroup) ((ViewGroup) wall.getView().findViewById(R.id.list)).getChildAt(0);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (int c = 0; c < columns.getChildCount(); c++) {
					n += ((ViewGroup) columns.getChildAt(c)).getChildCount();
				}
				return n == count;
			}
		});
		return columns;
	}
}
