package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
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
public class WenZhengZbActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void theLivePageGetsTheUserTheStreamPlaysAndACommentGoesToPost158() throws Exception {
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).saveUserInfo("zhang", "zhang@mail.example", "secret", "7", "13800001111", "");
		WenZhengZbActivity live = Robolectric.buildActivity(WenZhengZbActivity.class).setup().get();
		WebView web = (WebView) live.findViewById(R.id.wb);
		assertEquals("http://wenzheng.tvstation.example/nnwz/live_telecast.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://wenzheng.tvstation.example/nnwz/live_telecast.html");
		assertEquals("javascript:sendToAndroid('7,zhang@mail.example,13800001111')", shadowOf(web).getLastLoadedUrl());

		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.baidu.cyberplayer.engine";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		live.findViewById(R.id.rel_zb).performClick();
		Intent play = shadowOf(live).getNextStartedActivity();
		assertEquals("com.baidu.cyberplayer.engine.PlayingActivity", play.getComponent().getClassName());
		assertEquals("http://hls.tvstation.example/hls/NEWS_XW.m3u8", play.getDataString());

		live.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("评论内容不能为空");
		int comments = StubServer.table("comment").size();
		((EditText) live.findViewById(R.id.edt)).setText("现场直播很清楚");
		live.findViewById(R.id.btn_tw).performClick();
		CommentActivityTest.toast("发送成功，请等待审核");
		Map<String, String> sent = StubServer.table("comment").get(comments);
		assertEquals("158", sent.get("post"));
		assertEquals("zhang@mail.example", sent.get("name"));
		assertEquals("现场直播很清楚", sent.get("content"));
	}
}
