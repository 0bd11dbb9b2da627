/*
 * Loads the URL from the launching intent into a WebView, with JavaScript, plugins and zoom
 * controlled by intent extras, and routes every link by its URL. Stream and playvideo: links go to
 * the player, tel: links open a call prompt, some image and keyword links go to an external
 * viewer, and the rest load in place. The back key and the title back button step back through web
 * history unless needOneExit is set.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.renmeza.mobile.jrwz.R;

import java.net.URLDecoder;

public class WebDetailActivity extends BasePlayerActivity implements
View.OnClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private WebView mWebView;
	private Intent mSuperIntent;
	private WebViewClient mClient;
	private ProgressBar mWait_pb;
	/**
	 * The last tel: URL clicked, kept so the dialog callback can dial it.
	 */
	private String telephone;
	/**
	 * When true, back actions close the screen immediately instead of walking the web history.
	 */
	private boolean needOneExit = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_web;
	}

	@Override
	protected TitleModel setTitleModel() {
		TitleModel mTitleModel = new TitleModel(TitleModel.TitleOfActivity.other, this,
				this, R.string.app_name);
		return mTitleModel;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initBase() {
		mSuperIntent = getIntent();
		needOneExit = mSuperIntent.getBooleanExtra("needOneExit", false);
		mWait_pb = (ProgressBar) findViewById(R.id.pb_fragment_webdetail);
		mWebView = (WebView) findViewById(R.id.wv_content_web);
		WebSettings ws = mWebView.getSettings();
		// JavaScript and plugins are on unless the caller passes canJs = false.
		if (mSuperIntent.getBooleanExtra("canJs", true)) {
			ws.setJavaScriptEnabled(true);
			ws.setPluginState(WebSettings.PluginState.ON);
		} else {
			ws.setJavaScriptEnabled(false);
			ws.setPluginState(WebSettings.PluginState.OFF);
		}
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Zoom is set up unless the caller passes zoom = false; when it is false, the zoom
		// settings stay at their defaults.
		if (mSuperIntent.getBooleanExtra("zoom", true)) {
			ws.setSupportZoom(true);
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			ws.setBuiltInZoomControls(true);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
		String url = mSuperIntent.getStringExtra("url");
		// Without a url extra, no client is installed and nothing is loaded, so the progress bar
		// is never hidden.
		if (url != null) {
			mClient = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mWait_pb.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The checks run in order, so a URL containing "bike", ".gif" or ".png" goes
					// to an external viewer even if it also matches a later rule.
					if ((url.indexOf("bike") != -1) || (url.indexOf(".gif") != -1)
							|| (url.indexOf(".png") != -1)) {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else if (url.indexOf(".m3u8") != -1) {
						playUrl(url);
					} else if (url.startsWith("tel:")) {
						telephone = url;
						ModelUtils.showTelephoneDialog(WebDetailActivity.this, WebDetailActivity.this, url);
					} else if (url.startsWith("playvideo:")) {
						int index = url.indexOf("playvideo:");
						int startIndex = index + "playvideo://".length();
						String strUrl = url.substring(startIndex);
						strUrl = URLDecoder.decode(strUrl);
						playUrl(strUrl);
					} else if (url.startsWith("rtsp://")) {
						playUrl(url);
					} else {
						LogUtils.printError("123","url is "+url);
						view.loadUrl(url);
					}
					// Returning true for every URL stops the WebView from loading anything itself,
					// which is why the last branch calls loadUrl explicitly.
					return true;
				}
			};
			mWebView.setWebViewClient(mClient);
			mWebView.loadUrl(url);
		}
	}


	@Override
	protected View setGestureView() {
		return mWebView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true only when the key is used for web history; after finishCurrentActivity
			// the method falls through and returns false.
			if (mWebView.canGoBack() && !needOneExit) {
				mWebView.goBack();
				return true;
			}
			finishCurrentActivity();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_title) {
			if (mWebView.canGoBack() && !needOneExit) {
				mWebView.goBack();
			} else {
				finishCurrentActivity();
			}
		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v,
			AlertDialog alertDialog, int index) {
		// Index 1 does nothing; any other index starts a call with the stored tel: URI.
		switch (index) {
		case 1:

			break;
		default:
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse(telephone));  
			startActivity(intent);
			break;
		}
	}

}
