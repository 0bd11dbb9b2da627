/*
 * Shows a web page in a WebView with JavaScript and zoom enabled, but only for a signed-in user.
 * initBase checks the stored username first; without one it shows the login dialog instead of
 * loading, and that dialog either closes the screen or opens Log1Activity. The chrome client
 * copies the page title to the activity and feeds load progress into a bar that WebViewClientC
 * shows when a page starts and hides when it finishes.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.renmeza.mobile.jrwz.R;

public class UploadNewActivity extends BaseActivity implements View.OnClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private WebView webView;
	private String url;
	
	private MySQliteOpenHelper mHelper;
	private boolean isLogin;
	private String mUsername;

	private ProgressBar webbar;
	private WebChromeClient wcclient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (!TextUtils.isEmpty(title)) {
				UploadNewActivity.this.setTitle(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webbar.setProgress(newProgress);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			System.out.println(message);
			// Logs the confirm text and cancels the JsResult, which answers the page's confirm()
			// as declined.
			result.cancel();
			return false;
		}

	};

	@Override
	public void onMyAlertDialogButtonClicked(View v,
			AlertDialog alertDialog, int dialogItem) {
		// Item 1 closes this screen; any other item opens Log1Activity with startActivity, so this
		// screen gets no callback when login completes.
		if (dialogItem == 1) {
			finishCurrentActivity();
		} else {
			startActivity(new Intent(UploadNewActivity.this, Log1Activity.class));
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_newupload;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this,
				this, "");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		// Login is checked before the WebView is set up because the end of initBase chooses
		// between loading the page and showing the login dialog.
		checkLogin();
		
		webView = (WebView) findViewById(R.id.wb);
		webbar = (ProgressBar) findViewById(R.id.web_progressBar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(wcclient);

		// Initial scale 1 together with a wide viewport starts the page zoomed out, and the
		// built-in controls let the user zoom in.
		webView.setInitialScale(1);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClientC());
		
		if (!isLogin) {
			ModelUtils.showToLoginDialog(UploadNewActivity.this, this);
		} else {
			webView.loadUrl("");
		}

	}


	private class WebViewClientC extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;

		}
		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webbar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;

		}
	}

	/**
	 * Same check as in the list screen: isLogin is true only when the database returns a non-empty
	 * username.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		if (!"".equals(mUsername)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}

}
