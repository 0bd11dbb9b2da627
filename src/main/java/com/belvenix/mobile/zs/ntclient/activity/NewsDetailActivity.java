/*
 * Shows one news item passed in the launching intent: initBase binds the views, reads the collect
 * state, applies the saved font size and installs a WebViewClient that routes custom link schemes,
 * and onCreate then starts NewsLoadTask. That task pulls a play URL out of the first href in the
 * article HTML and, for text with more than one Han character, trims the leading paragraph before
 * loading it into the WebView. The video header and play button appear whenever mNewsInfo.playurl
 * is non-empty. Bottom-bar, font and share clicks are dispatched here, and ShareSDK results come
 * back through the PlatformActionListener callbacks as toasts on the UI thread.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.common.bottomtabview.BottomTabView;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.PreferencesModel;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailActivity extends BasePlayerActivity implements View.OnClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener, BottomTabView.OnSelectListener, PlatformActionListener {
	private LinearLayout mFront_ll;
	private LinearLayout mShare_ll;
	private BottomTabView mTabView;
	private PreferencesModel mPreferencesModel;
	private LinearLayout mVideoPlay_ll;
	private MySQliteOpenHelper mHelper;
	private WebView mWebView;
	private Button mCollect_btn;
	/**
	 * Mirrors whether mNewsInfo is stored as a collection in the database; doCollect flips it
	 * after each insert or delete so the next tap does the opposite.
	 */
	private boolean isCollect;
	private WebViewClient mClient;
	private Intent mIntent;
	private AsyncImageLoader mImageLoader;
	private NewsInfo mNewsInfo;
	/**
	 * Article HTML, which NewsLoadTask may trim before onPostExecute loads it into the WebView.
	 */
	private String mContent;
	private int page;
	/**
	 * Holds the last tel: URL clicked in the page until the dialog callback uses it to place the
	 * call.
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The task reads mNewsInfo and mWebView, so both must already be set when this runs.
		new NewsLoadTask().execute();
	}

	private class NewsLoadTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			mContent = mNewsInfo.content;
			// With at most one Han character the page is never loaded, and only the play URL is
			// taken. For example, content containing <a href="x.m3u8">go</a> splits on href=" to
			// give x.m3u8">go</a>, and splitting that on "> leaves x.m3u8.
			if (!gethanzi(mContent)) {
				String[] hrefParts = mContent.split("href=\"");

				if (hrefParts.length > 1 && hrefParts[1].contains(">")) {
					String[] linkParts = hrefParts[1].split("\">");
					mNewsInfo.playurl = linkParts[0]; //添加url

				}

			} else {
				if (mContent.contains("href=")) {
					String[] hrefParts = mContent.split("href=\"");
					if (hrefParts.length > 1 && hrefParts[1].contains(">")) {
						String[] linkParts = hrefParts[1].split("\">");
						mNewsInfo.playurl = linkParts[0]; //添加url
					}

				}

				// Drops everything up to the first </p>, which holds the link just read. For
				// example, <p>a<a href=...></p><p>b</p> splits into two pieces (trailing empties
				// are discarded), so the result is <p>b</p>. Content with no </p> yields one piece
				// and becomes empty.
				String result = "";
				String[] paragraphs = mContent.split("</p>");
				if (mContent.contains("href")) {
					for (int i = 1; i < paragraphs.length; i++) {
						result += paragraphs[i] + "</p>";
					}
					mContent = result;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs the same Han-character test as doInBackground, so only the trimmed-content
			// branch gets displayed.
			if (gethanzi(mContent)) {
				mWebView.loadDataWithBaseURL("", mContent, "text/html",
						"UTF-8", "");
			}
			// Repeats initBase's check because doInBackground may have just filled playurl from
			// the content.
			if (!"".equals(mNewsInfo.playurl)) {
				mVideoPlay_ll.setVisibility(View.VISIBLE);
				doOnConmandInit();
			} else {
				mVideoPlay_ll.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected int setLayout() {
		return R.layout.activity_newsdetail;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, R.string.app_name);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initBase() {
		ShareSDK.initSDK(this);
		mImageLoader = new AsyncImageLoader();
		mPreferencesModel = PreferencesModel.getInstance(this);
		mFront_ll = (LinearLayout) findViewById(R.id.ll_font_newsdetail);
		mShare_ll = (LinearLayout) findViewById(R.id.ll_share_newsdetail);
		mTabView = (BottomTabView) findViewById(R.id.btv_font);
		mIntent = getIntent();
		mNewsInfo = (NewsInfo) mIntent.getSerializableExtra("newsInfo");
		page = mIntent.getIntExtra("page", 1);
		initBottomBar();
		mWebView = (WebView) this.findViewById(R.id.wv_content_newsdetail);
		mVideoPlay_ll = (LinearLayout) findViewById(R.id.ll_video_show_newsdetail);


		// playurl as delivered in the intent; NewsLoadTask checks again once it may have extracted
		// a URL from the content.
		if (!"".equals(mNewsInfo.playurl)) {
			mVideoPlay_ll.setVisibility(View.VISIBLE);
			doOnConmandInit();
		} else {
			mVideoPlay_ll.setVisibility(View.GONE);
		}
		WebSettings ws = mWebView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true);

		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		int fontSize = mPreferencesModel.getFontSize();
		// The saved font size is also the initially selected tab, so the four drawables must be in
		// the same order as the positions onSelect later stores.
		mTabView.setShowDrawable(new int[] { R.drawable.slt_font_small, R.drawable.slt_font_middle, R.drawable.slt_font_large, R.drawable.slt_font_largest }, fontSize);
		mTabView.setOnSelectListener(this);
		setSize(ws, fontSize);
		mClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order, so a URL containing bike, .gif or .png goes to an external
				// viewer even if it also matches a later scheme.
				if (url.indexOf("bike") != -1 || url.indexOf(".gif") != -1 || url.indexOf(".png") != -1) {
					final Uri uri = Uri.parse(url);
					final Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else if (url.indexOf(".m3u8") != -1) {
					playUrl(url);
				} else if (url.startsWith("tel:")) {
					telephone = url;
					ModelUtils.showTelephoneDialog(NewsDetailActivity.this, NewsDetailActivity.this, url);
				} else if (url.startsWith("playvideo:")) {
					final int index = url.indexOf("playvideo:");
					final int startIndex = index + 12;// 跳过前缀及其后两个字符
					String strUrl = url.substring(startIndex);
					strUrl = URLDecoder.decode(strUrl);
					playUrl(strUrl);
				} else if (url.startsWith("viewpic:")) {
					LogUtils.printInfo(null, "url is " + url);
					// The text after viewpic: must be an integer picture position, such as 3 for
					// viewpic:3; anything else makes parseInt throw.
					final int index = Integer.parseInt(url.substring("viewpic:".length()));
					Intent i = new Intent();
					i.putExtra("position", index);
					i.putExtra("fromNewsDetail", true);
					i.putExtra("newsInfo", mNewsInfo);
					i.setClass(NewsDetailActivity.this, PhotoDetailActivity.class);
					startActivity(i);
				} else {
					view.loadUrl(url);
				}
				// Always true, so the WebView itself never follows a link; ordinary URLs are
				// reloaded explicitly in the else branch.
				return true;
			}
		};
		mWebView.setWebViewClient(mClient);
	}

	@Override
	protected View setGestureView() {
		return findViewById(R.id.sv_newsdetail);
	}

	@Override
	protected void finishCurrentActivity() {

		// When opened from a notification there may be no MainActivity beneath this one, so it is
		// started explicitly before finishing.
		if (mIntent.getBooleanExtra("fromNotification", false)) {
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("fromNotification", true);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
		} else {

			super.finishCurrentActivity();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first, and leaves the activity only when there
		// is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_back_title) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else
				finishCurrentActivity();
		} else if (id == R.id.video_btn_start) {
			if (!NetworkUtils.isOpenNetwork(this)) {
				ModelUtils.showNoNetToast(this);
				return;
			} else {
				// Uses the play URL taken from the intent or extracted by NewsLoadTask.
				playUrl(mNewsInfo.playurl);
			}

		}
	}

	public void bottonButtonClick(final View v) {
		final int id = v.getId();
		if (id == R.id.bottom_btn_collect) {
			doCollect();
		} else if (id == R.id.bottom_btn_font) {
			mFront_ll.setVisibility(View.VISIBLE);
		} else if (id == R.id.bottom_btn_back) {
			finishCurrentActivity();
		} else {
			// Share only opens the panel and then falls through to the network check; only the
			// comment button acts after it, and it is blocked when offline.
			if (id == R.id.bottom_btn_share) {
				mShare_ll.setVisibility(View.VISIBLE);
			}
			if (!NetworkUtils.isOpenNetwork(this)) {
				ModelUtils.showNoNetToast(this);
				return;
			} else if (id == R.id.bottom_btn_comment) {
				Intent i = new Intent(this, CommentActivity.class);
				i.putExtra("newsInfo", mNewsInfo);
				i.putExtra("page", page);
				startToActivity(i);
			}
		}

	}


	public void shareButtonClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_share_weibo) {
			doShareWeibo();
			return;
		} else if (id == R.id.btn_share_pengyou) {
			doSharePengyou();
			return;
		} else if (id == R.id.btn_share_qq) {
			doShareQQ();
			return;
		} else if (id == R.id.btn_share_weixin) {
			doShareWeixin();
			return;
		} else if (id == R.id.btn_share_tengxun) {
			doShareTengxun();
			return;
		} else if (id == R.id.btn_share_kongjian) {

			doShareKongjian();
			return;
		} else if (id == R.id.btn_share_email) {
			doShareEmail();
			return;
		} else if (id == R.id.btn_share_sms) {
			doShareSMS();
			return;
		}

	}


	/**
	 * Any click outside the panels hides both the font and share panels.
	 */
	public void onOtherClick(View v) {
		if (mFront_ll.isShown()) {
			mFront_ll.setVisibility(View.GONE);
		}
		if (mShare_ll.isShown()) {
			mShare_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
		// Any button index other than 1 places the call to the tel: URL saved by
		// shouldOverrideUrlLoading.
		if (index != 1) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telephone));
			startActivity(intent);
		}
	}

	@Override
	public void onSelect(int position) {
		// Persists the chosen tab position as the font size so later detail pages open with the
		// same setting.
		mPreferencesModel.setFontSize(position);
		WebSettings ws = mWebView.getSettings();
		setSize(ws, position);
	}


	/**
	 * 初始化底部栏的收藏按钮。
	 */
	private void initBottomBar() {
		mHelper = new MySQliteOpenHelper(this);
		// The button background is chosen from the database, so the icon matches isCollect before
		// any tap.
		isCollect = mHelper.queryIsCollect(mNewsInfo);
		mCollect_btn = (Button) findViewById(R.id.bottom_btn_collect);
		if (isCollect) {
			mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect_on);
		} else {
			mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect);
		}
	}

	/**
	 * 设置字体大小显示方式。
	 *
	 * @param ws       WebSettings
	 * @param fontSize
	 */
	private void setSize(WebSettings ws, int fontSize) {
		// Values other than the four PreferencesModel constants leave the current text size
		// unchanged.
		if (fontSize == PreferencesModel.FONTSIZE_SMALL) {
			ws.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (fontSize == PreferencesModel.FONTSIZE_MIDDLE) {
			ws.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (fontSize == PreferencesModel.FONTSIZE_LARGE) {
			ws.setTextSize(WebSettings.TextSize.LARGER);
		} else if (fontSize == PreferencesModel.FONTSIZE_LARGEST) {
			ws.setTextSize(WebSettings.TextSize.LARGEST);
		}
	}

	private void doCollect() {
		if (!isCollect) {
			// The database write comes first; isCollect and the icon are then changed to match
			// whichever branch ran.
			mHelper.insertCollect(mNewsInfo, 0);
			ModelUtils.showToast(this, R.string.add_collect_success_);
			mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect_on);
		} else {
			mHelper.deleteCollect(mNewsInfo);
			ModelUtils.showToast(this, R.string.remove_collect_success_);
			mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect);
		}
		isCollect = !isCollect;
	}

	/**
	 * Fills the video header from mNewsInfo and wires the play image to onClick, which then calls
	 * playUrl. It can run twice, from initBase and from NewsLoadTask.
	 */
	private void doOnConmandInit() {
		TextView title_tv = (TextView) findViewById(R.id.video_title);
		ImageView picture_iv = (ImageView) findViewById(R.id.video_iv_show);
		ImageView play_iv = (ImageView) findViewById(R.id.video_btn_start);

		title_tv.setText(mNewsInfo.title);

		AsyncImageLoader imageLoader = new AsyncImageLoader();

		imageLoader.LoadImage(mNewsInfo.thumburl, picture_iv);
		play_iv.setOnClickListener(this);
	}

	private void doShareWeibo() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(mNewsInfo.title + mNewsInfo.staticfile);
		// The image path is set only when getTheImage returns non-null; otherwise only the title
		// text and staticfile are shared.
		String path = mImageLoader.getTheImage(mNewsInfo.thumburl);
		if (path != null) {

			sp.setImagePath(path);
		}

		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		weibo.share(sp);

	}

	private void doSharePengyou() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		// Shares as a web page card, with the app name prefixed to the title and text.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(getString(R.string.app_name) + ":" + mNewsInfo.title);  //分享标题
		sp.setText(getString(R.string.app_name) + ":" + mNewsInfo.title);   //分享文本
		sp.setImageUrl(mNewsInfo.thumburl);//网络图片url
		sp.setUrl("http://www.baidu.com");   //网友点进链接后，可以看到分享的详情

		// 获取平台对象
		Platform pengyou = ShareSDK.getPlatform(this, WechatMoments.NAME);
		pengyou.setPlatformActionListener(this);
		pengyou.share(sp);

	}

	private void doShareQQ() {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(mNewsInfo.title);
		sp.setTitleUrl(mNewsInfo.staticfile); // 标题的超链接
		sp.setImageUrl(mNewsInfo.thumburl);

		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.share(sp);

	}

	private void doShareWeixin() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(getString(R.string.app_name) + ":" + mNewsInfo.title);     //分享标题
		sp.setText(getString(R.string.app_name) + ":" + mNewsInfo.title);   //分享文本
		sp.setImageUrl(mNewsInfo.thumburl);//网络图片url
		sp.setUrl("http://www.baidu.com");   //网友点进链接后，可以看到分享的详情

		// 获取平台对象
		Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
		weixin.setPlatformActionListener(this);
		weixin.share(sp);
	}

	private void doShareTengxun() {
		TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
		sp.setText(mNewsInfo.title);
		sp.setImageUrl(mNewsInfo.staticfile);

		Platform tengxun = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		tengxun.setPlatformActionListener(this);
		tengxun.share(sp);
	}

	private void doShareKongjian() {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(mNewsInfo.title);
		sp.setTitleUrl(mNewsInfo.staticfile); // 标题的超链接
		sp.setImageUrl(mNewsInfo.thumburl);
		sp.setSite("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		sp.setSiteUrl(mNewsInfo.staticfile);

		Platform kongjian = ShareSDK.getPlatform(this, QZone.NAME);
		kongjian.setPlatformActionListener(this);
		kongjian.share(sp);

	}

	private void doShareEmail() {
		Email.ShareParams sp = new Email.ShareParams();
		sp.setAddress("");
		sp.setTitle(mNewsInfo.title);
		sp.setText("");
		sp.setImagePath(mNewsInfo.thumburl);

		Platform email = ShareSDK.getPlatform(this, Email.NAME);
		email.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		email.share(sp);

	}

	private void doShareSMS() {
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setAddress("");
		sp.setText(mNewsInfo.title + mNewsInfo.staticfile);

		Platform sms = ShareSDK.getPlatform(this, ShortMessage.NAME);
		sms.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		sms.share(sp);
	}

	/**
	 * Every platform reports back through this listener; the toasts are posted with runOnUiThread
	 * so they are shown from the UI thread.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ModelUtils.showToast(NewsDetailActivity.this, "立即分享");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// SMS and email complete without a toast; every other platform shows one.
		if (platform.getName().equals(ShortMessage.NAME)) {

		} else if (platform.getName().equals(Email.NAME)) {

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ModelUtils.showToast(NewsDetailActivity.this, "立即分享");
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		// Matches by the text of the class names, so only a WechatClientNotExistException gets the
		// specific message and every other error gets the generic toast.
		if (throwable.getClass().toString().contains(WechatClientNotExistException.class.toString())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ModelUtils.showToast(NewsDetailActivity.this, "无法分享至微信");
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ModelUtils.showToast(NewsDetailActivity.this, "立即分享");
				}
			});

		}
	}

	/**
	 * Counts characters in the CJK range U+4E00 to U+9FA5. The pattern has no groups, so the inner
	 * loop adds exactly one per match, and the result is true only for two or more. For example,
	 * ab中 gives 1 and false, while 中文 gives 2 and true.
	 */
	private boolean gethanzi(String s) {
		int j = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				j = j + 1;
			}
		}
		if (j <= 1) {
			return false;
		} else {
			return true;
		}
	}

}
