/*
 * Shows a live-stream screen that combines a tap-to-play stream entry, an embedded web page, a
 * cached ad image and a comment box. initBase wires the views, loads the page and the ad, and
 * WebViewClientC hands the logged-in user's identity to the page after each load. dealWithADVData
 * shows the ad from a local file or downloads and caches it, keyed by the ad URL kept in
 * preferences. Submitting a comment checks login and text, then SendCommentTask locks the button,
 * posts in the background and unlocks it. mHelper is the shared source of user id, name and
 * telephone, and is read fresh each time.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renmeza.mobile.jrwz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The activity serves as the click listener for the submit button and the login dialog's button
 * listener, so onClick and onMyAlertDialogButtonClicked both run here.
 */
public class WenZhengZbActivity extends BasePlayerActivity implements View.OnClickListener,ImageSwitchWall.OnItemClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener{
	private MySQliteOpenHelper mHelper;
	/**
	 * Overwritten on every checkLogin call, so it always reflects the latest database read.
	 */
	private String mUsername;
	private ImageView myViewPager;
	private ImageLoader imagloader;
	private DisplayImageOptions mImageOptions;
	private WebView webView;
	private RelativeLayout rel_zb,rel_bg;
	private EditText edt;
	private Button btn_tw;

	@Override
	protected int setLayout() {
		return R.layout.activity_wenzheng;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政直播");
	}

	@Override
	protected void initBase() {
		// Created first because checkLogin and the WebView callback both read user data through
		// it.
		mHelper = new MySQliteOpenHelper(this);
		rel_zb  = (RelativeLayout) findViewById(R.id.rel_zb);
		rel_zb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The stream URL is read from the "zburl" preference on every tap, with a built-in
		    	// fallback, so a changed preference applies without restarting the screen.
		    	String url = PreferenceData.getMQString(WenZhengZbActivity.this, "zburl", "http://hls.tvstation.example/hls/NEWS_XW.m3u8");
		    	playUrl1(url);	
			}
		});
		rel_bg = (RelativeLayout) findViewById(R.id.rel_bg);
		myViewPager = (ImageView) findViewById(R.id.myViewPager);
		imagloader  = ImageLoader.getInstance();
		webView	 = (WebView) findViewById(R.id.wb);
		// No cache, so the live page is always fetched fresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Starts at the smallest scale; with the wide viewport and overview mode set below, the
		// page opens fitted to the screen width.
		webView.setInitialScale(1);
		// 设置webview推荐使用的窗口
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true); 
		// Required for the javascript: calls in onPageFinished to reach sendToAndroid.
		ws.setJavaScriptEnabled(true); 
		ws.setGeolocationEnabled(true);
		ws.setDomStorageEnabled(true);
		// The client is attached before loadUrl so the first page's finish event is also handled.
		webView.setWebViewClient(new WebViewClientC());
		webView.loadUrl("http://wenzheng.tvstation.example/nnwz/live_telecast.html");
		// Must run before dealWithADVData, whose displayImage calls need an initialised loader.
		imagloader.init(ImageLoaderConfiguration.createDefault(this));
		String hisS2c = PreferenceData.getMQString(WenZhengZbActivity.this, "HOMEADVDATA2", "");
		// A non-empty record means an ad was cached earlier, so its file is shown at once before
		// any download.
		if (null != hisS2c && !hisS2c.equals("")) {
			if (new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg").exists()) {
				myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools.getThumImage("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg")));
			}
		}
		
		//新的Adv广告图片
		String newAdvData2 = PreferenceData.getMQString(WenZhengZbActivity.this, "NEWHOMEADVDATA2", null);
		dealWithADVData(newAdvData2);
	
		edt = (EditText) findViewById(R.id.edt);
		btn_tw = (Button) findViewById(R.id.btn_tw);
		btn_tw.setOnClickListener(this);
	}

	/**
	 * Uses the cached file only when the stored URL equals advData and the file exists. Otherwise
	 * it downloads the image, writes it as a quality-100 JPEG and then stores advData. Example:
	 * stored "A", new "A", file present, so it is shown from disk; new "B", so it is downloaded
	 * and "B" is recorded after the save.
	 */
	private void dealWithADVData(String advData) {
		if (null != advData) {
			String hisS2c = PreferenceData.getMQString(WenZhengZbActivity.this, "HOMEADVDATA2", "");
			// The "" default keeps equals from failing when nothing is stored; advData is non-null
			// here.
			if (hisS2c.equals(advData)) {
				if (new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg").exists()) {
					myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools.getThumImage("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg")));
				} else {
					imagloader.displayImage(advData, myViewPager, mImageOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							File myCaptureFile = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic");
							if (!myCaptureFile.exists()) {
								// The directory must exist before FileOutputStream opens the file
								// inside it.
								myCaptureFile.mkdirs();
							}
							File myCaptureFile1 = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg");
							BufferedOutputStream bos = null;
							try {
								bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile1));
								loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								bos.flush();
								bos.close();
								// The URL is recorded only after the write succeeds, so a failed
								// save leaves the old record and the download is tried again next
								// time.
								PreferenceData.putMQString(WenZhengZbActivity.this, "HOMEADVDATA2", advData);
							} catch (Exception e) {
								// The image still appears in the view; only the disk copy and the
								// record are skipped.
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				}
			} else {
				imagloader.displayImage(advData, myViewPager, mImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						File myCaptureFile = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic");
						if (!myCaptureFile.exists()) {
							myCaptureFile.mkdirs();
						}
						File myCaptureFile1 = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/2.jpg");
						BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile1));
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
							PreferenceData.putMQString(WenZhengZbActivity.this, "HOMEADVDATA2", advData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		}
	}
	
	private class WebViewClientC extends WebViewClient{
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView instead of handing it to
			// another app.
			return false;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished load. Identity goes only to pages on the expected host and
			// only for a logged-in user; any other case sends an empty string.
			if (isWenZhengPage(url) && checkLogin()) {
				String userInfo    = mHelper.getUserid()+","+mHelper.getUsername()+","+mHelper.getTelephone();
				// escape for the single-quoted JavaScript string literal
				userInfo = userInfo.replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:sendToAndroid('" + userInfo + "')");
			} else {
				webView.loadUrl("javascript:sendToAndroid('')");
			}
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {

			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_tw:
			// Order of checks: login first, then non-empty text. Only an exactly empty string is
			// rejected; whitespace-only text is sent.
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
				return;
			} else if ("".equals(edt.getText().toString())) {
				ModelUtils.showToast(this, R.string.comment_not_null);
				return;
			} else {
				new SendCommentTask().execute();
			}
			break;
		}
	}

	private boolean checkLogin(){
		// A username of "" counts as logged out; any other value, null included, counts as logged
		// in.
		mUsername = mHelper.getUsername();
		return !"".equals(mUsername);
	}

	private boolean isWenZhengPage(String url) {
		if (url == null) {
			return false;
		}
		// A URL without a host gives null from getHost, and equalsIgnoreCase(null) is false.
		return "wenzheng.tvstation.example".equalsIgnoreCase(Uri.parse(url).getHost());
	}
	
	private class SendCommentTask extends AsyncTask<Object, Void, Void>{
		private HashMap<String,String> map;
		private String scontent;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is disabled and its listener removed for the whole request, so repeated
			// taps cannot start a second task.
			btn_tw.setEnabled(false);
			btn_tw.setOnClickListener(null);
			btn_tw.setText("提交中");
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();
			String content = edt.getText().toString();
			mHelper.getUserid();
			try {
				// Name and content are URL-encoded into the query, and the email is built from the
				// user id.
				scontent = WAPI.get_content_from_remote_url1("http://wenzheng.tvstation.example/?json=submit_comment&post_id=158&name="+URLEncoder.encode(mHelper.getUsername(), "utf-8")+"&email="+mHelper.getUserid()+"@appmaker.example&content="+URLEncoder.encode(content, "utf-8"), 40000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (scontent != null) {
				// Success is any reply containing "pending" or "ok". Only then is the input
				// cleared, so failed text stays for a retry.
				if (scontent.contains("pending") || scontent.contains("ok")) {
					edt.setText("");
					scontent = "发送成功，请等待审核";
				} else {
					scontent = getString(R.string.send_fail_);
				}
			}else  {
				scontent = getString(R.string.send_fail_);
			}
			btn_tw.setEnabled(true);
			btn_tw.setText("评论");
			// The listener must be reattached because onPreExecute removed it.
			btn_tw.setOnClickListener(WenZhengZbActivity.this);
			ModelUtils.showToast(WenZhengZbActivity.this, scontent);
		}
	}

	@Override
	public void onItemClick(ViewGroup parent, View view, int position) {
	}

	@Override
	public void onMyAlertDialogButtonClicked(View view,
			AlertDialog alertDialog, int which) {
		// Any button other than which == 1 opens the login screen.
		if (which != 1) {
			Intent intent = new Intent(this, Log1Activity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onDestroy() {
		// The WebView is detached from its layout and destroyed before the activity itself is torn
		// down.
		rel_bg.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
}
