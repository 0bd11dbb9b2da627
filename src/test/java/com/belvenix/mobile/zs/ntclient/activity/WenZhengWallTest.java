package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WenZhengWallTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void theWallListsPost158sCommentsAndSendsOneWhenLoggedIn() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		FirstWZNewActivity activity = Robolectric.buildActivity(FirstWZNewActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager1);
		assertEquals("问政观察室", pager.getAdapter().getPageTitle(1));
		View wall = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0").getView();
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.lv_content_comment)).getRefreshableView();
		int comments = StubServer.table("comment").size();
		WenZhengListsTest.rows(list, 1 + count("158"));
		assertEquals("老张", WenZhengListsTest.text(list.getAdapter().getView(2, null, list), R.id.item_com_username));

		wall.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("评论内容不能为空");
		((EditText) wall.findViewById(R.id.edt)).setText("问政问到点子上");
		wall.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("发送成功，请等待审核");
		Map<String, String> sent = StubServer.table("comment").get(comments);
		assertEquals("158", sent.get("post"));
		assertEquals("7@mail.example", sent.get("email"));
		WenZhengListsTest.rows(list, 1 + count("158"));
		assertEquals("问政问到点子上", WenZhengListsTest.text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.item_com_con));
	}

	/** The comments the stub holds for a post. */
	static int count(String post) {
		int n = 0;
		for (Map<String, String> c : StubServer.table("comment")) {
			n += post.equals(c.get("post")) ? 1 : 0;
		}
		return n;
	}
}
