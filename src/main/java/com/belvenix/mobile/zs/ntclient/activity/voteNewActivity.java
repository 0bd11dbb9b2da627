/*
 * Shows one of several web pages in a WebView, choosing the page and the title from boolean intent
 * extras. When a username is saved, the page address also carries the user's real name and id.
 * initBase preloads the X5 core, starts PushService and runs two background tasks: LoadDownTask
 * may offer an app download through a bound IDownloader service, and Work1Task stores a category
 * list in preferences. Page JavaScript calls back through two bridge objects to open the upload
 * screen, clear cached data or play video. The resume flag decides whether returning to this
 * screen reloads the page.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.RefreshableView1;
import com.belvenix.mobile.zs.model.DataCleanManager;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.push.IDownloader;
import com.belvenix.mobile.zs.ntclient.push.PushService;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.renmeza.mobile.jrwz.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsVideo;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class voteNewActivity extends BaseActivity implements View.OnClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private WebView webView;
	private ProgressBar webbar;
	private MySQliteOpenHelper mHelper;
	/**
	 * isLogin and mUsername are overwritten by every checkLogin call, so they reflect the database
	 * at the most recent check.
	 */
	private boolean isLogin;
	private String mUsername;
	private RefreshableView1 refreshableView;
	private Handler handler;
	private LinearLayout ll_web;
	private LinearLayout ll_web1;
	private String url;
	// 声明一个全屏要显示的视图变量
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * Starts true and is set true again on each pause. Only onActivityResult clears it, so coming
	 * back with a result skips the reload in onResume.
	 */
	private boolean resume = true;
	/**
	 * Updated by onConfigurationChanged: true for portrait, false for landscape, unchanged for any
	 * other orientation.
	 */
	private boolean islandport;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// onActivityResult runs before onResume, so it can still clear this flag before the next
		// reload check.
		resume = true;
	};

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
		// This listener answers the login prompt. Button 1 closes this screen; any other button
		// opens the login screen on top of this one.
		if (index == 1) {
			finishCurrentActivity();
		} else {
			startActivity(new Intent(voteNewActivity.this, Log1Activity.class));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// reload only fetches the current URL again, so the username and uid query values stay as
		// they were built in initBase.
		if (resume) {
			webView.reload();
		}
	}

	@Override
	public void onClick(View v) {
		// Back walks WebView history first and closes the screen only when no history is left.
		// Both upload buttons need a saved username; without one, the login prompt appears with
		// this activity as its listener.
		int id = v.getId();
		if (id == R.id.btn_back_title) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面

			} else {
				finishCurrentActivity();
			}
		} else if (id == R.id.btn_upload_title) {
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				startToActivity(new Intent(voteNewActivity.this, AddFileActivity.class));
			}
		} else if (id == R.id.btn_upload_title1) {
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				startToActivity(new Intent(voteNewActivity.this, AddFileActivity.class));
			}
		} else if (id == R.id.btn_upload_set) {
			startToActivity(new Intent(voteNewActivity.this, SettingActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from refreshableView before destroy, and both happen before
		// super.onDestroy.
		refreshableView.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_newupload;
	}

	private WebChromeClient wcclient = new WebChromeClient() {
		// Prints the page's confirm message and cancels the JsResult.
		public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
			System.out.println(message);
			result.cancel();
			return false;
		}

		// 获取Web页中的标题
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			// Non-empty page titles replace the title set by setTitleModel; empty ones keep it.
			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			}
		};

		// 获取加载进度
		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
			// Progress runs from 0 to 100; WebViewClientC shows and hides the bar.
			voteNewActivity.this.webbar.setProgress(newProgress);
		};

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret stays true for handled back presses, so the default handling, which would finish the
		// activity, does not run.
		boolean ret = true;
		// 点击的是返回键，同时webView可以执行返回操作
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// 点击返回键，同时webView的视图为全屏视图
			if (inCustomView()) {
				hideCustomView();
			} else {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ModelUtils.showExitDialog(this, new ExitListener());

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code being 1 clears resume, so the next onResume keeps the current page.
		if (resultCode==1||requestCode==1) {
			resume = false;
		}
	}
	
	
	@Override
	protected TitleModel setTitleModel() {
		// Extras are tested in a fixed order, so the first one set wins. An intent carrying only
		// launch falls through to the last, default title.
		if (getIntent().getBooleanExtra("news", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政新闻");
		} else if (getIntent().getBooleanExtra("zb", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政直播");
		} else if (getIntent().getBooleanExtra("back", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "往期回顾");
		} else if (getIntent().getBooleanExtra("wlwz", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.wlwz, this, this, "我来问政");
		} else if (getIntent().getBooleanExtra("wdwz", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "我的问政");
		} else if (getIntent().getBooleanExtra("zxdc", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "在线调查");
		} else {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "投票");
		}
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" }) @Override
	protected void initBase() {
		// x5内核初始化接口
		if (!QbSdk.isTbsCoreInited()) {// 预加载x5内核
			QbSdk.preInit(this, new QbSdk.PreInitCallback() {

				@Override
				public void onViewInitFinished() {

				}

				@Override
				public void onCoreInitFinished() {

				}
			});
		}
		// mHelper must exist before checkLogin, which reads the saved username from it.
		mHelper = new MySQliteOpenHelper(this);
		checkLogin();
		// Both tasks run off the main thread and touch no views until onPostExecute.
		new LoadDownTask().execute();
		new Work1Task().execute();
		
		webView = (WebView) findViewById(R.id.wb);
		webbar = (ProgressBar) findViewById(R.id.web_progressBar);

		webView.getSettings().setJavaScriptEnabled(true); // 使能JavaScript
		webView.setWebChromeClient(wcclient);
		WebSettings ws = webView.getSettings();
		startService(new Intent(this, PushService.class));// 启动服务
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true); // 启用地理定位
		// 设置定位的数据库路径
		String dir = "/data/data/com.renmeza.mobile.dswz/databases/";
		ws.setGeolocationDatabasePath(dir);
		// 再开启DOM Storage.
		ws.setDomStorageEnabled(true);
		// With LOAD_NO_CACHE, every load and reload, including pull-to-refresh, goes to the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClientC());
		// Two bridges are exposed. JSInterface offers only startVideo; injs also offers
		// runOnAndroidJavaScript. Their startVideo methods differ when the X5 player is
		// unavailable.
		JavaScriptInterface jsInterface = new JavaScriptInterface();

		webView.addJavascriptInterface(jsInterface, "JSInterface");
		ll_web = (LinearLayout) findViewById(R.id.ll_web);
		ll_web1 = (LinearLayout) findViewById(R.id.ll_web1);

		webView.addJavascriptInterface(new InJavaScript(), "injs");
		refreshableView = (RefreshableView1) findViewById(R.id.refreshable_view);

		// A logged-in user gets the real name and uid appended as query parameters, concatenated
		// as stored. Otherwise the plain page loads.
		if (getIntent().getBooleanExtra("news", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/news.html");
			} else {
				webView.loadUrl(
						"http://wz.tvstation.example/nnwz/news.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		} else if (getIntent().getBooleanExtra("zb", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/live_telecast.html");
			} else {
				webView.loadUrl("http://wz.tvstation.example/nnwz/live_telecast.html?username=" + mHelper.getRealname() + "&uid="
						+ mHelper.getUserid());

			}
		} else if (getIntent().getBooleanExtra("back", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/look_old.html");
			} else {

				webView.loadUrl("http://wz.tvstation.example/nnwz/look_old.html?username=" + mHelper.getRealname() + "&uid="
						+ mHelper.getUserid());

			}
		} else if (getIntent().getBooleanExtra("wlwz", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/wlwz.html");
			} else {
				webView.loadUrl(
						"http://wz.tvstation.example/nnwz/wlwz.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());

			}
		} else if (getIntent().getBooleanExtra("zxdc", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/diaocha.html");
			} else {
				webView.loadUrl(
						"http://wz.tvstation.example/nnwz/diaocha.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());

			}
		} else if (getIntent().getBooleanExtra("wdwz", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://wz.tvstation.example/nnwz/wodewenzheng.html");
			} else {
				webView.loadUrl(
						"http://wz.tvstation.example/nnwz/wodewenzheng.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());

			}
		} else if (getIntent().getBooleanExtra("launch", false)) {// 发起调查
			// launch has no anonymous page: without a login it only shows the login prompt and
			// loads nothing.
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				webView.loadUrl(
						"http://wz.tvstation.example/nnwz/vote_list.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());

			}
		} else {
			// With no known extra, the upload title bar is hidden and the site's front page loads
			// without user parameters.
			findViewById(R.id.layout_title_uploadlist).setVisibility(View.GONE);
			webView.loadUrl("http://wzcdn.tvstation.example");
		}
		// Below KitKat, automatic image loading is switched off here; onPageFinished turns it back
		// on, so text is shown first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}

		// Created on the main thread, so runnables posted from Load's timer thread run there.
		handler = new Handler();
		refreshableView = (RefreshableView1) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView1.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					Load();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1);
	}

	/**
	 * Any non-empty username counts as logged in; an empty string means logged out.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		if (!("".equals(mUsername))) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Each refresh creates its own Timer, which fires once after 1500 ms on a background thread.
	 * The reload is posted through handler because WebView calls belong on the main thread.
	 * Nothing happens if refreshableView has not been found yet.
	 */
	public void Load() {
		if (refreshableView != null) {
			Timer timer = new Timer();
			// 延迟1.5秒后结束刷新并重新加载页面
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshableView.finishRefreshing();
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.reload();
						}
					});
				}
			}, 1500);
		}
	}

	/**
	 * Methods here are called from page JavaScript on a WebView background thread, not on the main
	 * thread.
	 */
	final class InJavaScript { // 添加一些可供JavaScript执行的方法
		@JavascriptInterface
		public void runOnAndroidJavaScript(String userId, String flag) {

			// Flag "1" with a non-empty userId stores it under myuserid and opens the upload
			// screen; an empty userId shows a toast instead. Flag "0" clears cached data in the
			// background. Any other flag, including null, does nothing.
			if (flag != null && flag.equals("1")) {
				if (userId != null && !userId.equals("")) {
					PreferenceData.putMQString(voteNewActivity.this, "myuserid", userId);
					startActivity(new Intent(voteNewActivity.this, AddFileActivity.class));
				} else {
					Toast.makeText(voteNewActivity.this, "用户信息不完整！", Toast.LENGTH_SHORT).show();
				}
			} else if (flag != null && flag.equals("0")) {
				DataCleanTask dataCleanTask = new DataCleanTask();
				dataCleanTask.execute();
			}

		}

		@JavascriptInterface
		public void startVideo(String videoAddress) {// 调用X5
			// When the X5 player cannot be used, the app's launch intent is started with CLEAR_TOP
			// and the current process is killed right after, so the app starts over.
			if (TbsVideo.canUseTbsPlayer(voteNewActivity.this)) {
				TbsVideo.openVideo(voteNewActivity.this, videoAddress);
			} else {
				Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * 播放长视频时的处理
	 */
	public class JavaScriptInterface {
		/**
		 * Same check as injs.startVideo, but when X5 cannot play, the process is killed without
		 * relaunching the app.
		 */
		@JavascriptInterface
		public void startVideo(String videoAddress) {// 调用X5
			if (TbsVideo.canUseTbsPlayer(voteNewActivity.this)) {
				TbsVideo.openVideo(voteNewActivity.this, videoAddress);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

	}

	/**
	 * The toasts in onPreExecute and onPostExecute run on the main thread. Deleting the three
	 * SDcardUtils locations happens on the background thread in between.
	 */
	private class DataCleanTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ModelUtils.showToast(voteNewActivity.this, R.string.cleaning_temp);
		}

		@Override
		protected Void doInBackground(Object... params) {
			DataCleanManager.cleanApplicationData(voteNewActivity.this, SDcardUtils.CACHE_IAMGE, SDcardUtils.CACHE_SMALL_IMAGE,
					SDcardUtils.DOWN_APP);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ModelUtils.showToast(voteNewActivity.this, R.string.clean_success);
		}
	}

	private class WebViewClientC extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the two site hosts stay in this WebView. Any other URL, including one with no
			// host (getHost returns null, so neither equals matches), is sent out as an
			// ACTION_VIEW intent, and returning true stops the WebView from loading it.
			String host = Uri.parse(url).getHost();
			if ("wz.tvstation.example".equals(host) || "wzcdn.tvstation.example".equals(host)) {
				return false; // 本站页面由当前WebView打开
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 其他网址交给系统浏览器
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Pairs with onPageFinished: the bar is visible only while a page is loading.
			webbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webbar.setVisibility(View.GONE);

			// Turns back on the image loading that initBase disabled below KitKat. It then stays
			// on for later pages.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}

		}

		@Override
		public void onLoadResource(WebView view, String url) {
		};

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		};

	}

	// 判断是否是全屏
	public boolean inCustomView() {
		// True only while myView is non-null.
		return (myView != null);
	}

	// 全屏时按返加键执行退出全屏方法
	public void hideCustomView() {
		wcclient.onHideCustomView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// Only the two named orientations change islandport.
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			islandport = false;
		} else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			islandport = true;
		}
	}

	private class ExitListener implements MyAlertDialog.OnMyAlertDialogButtonClickedListener {

		@Override
		public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
			// Button 0 kills the process at once; other buttons leave the dialog's own handling.
			if (index == 0) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			new Thread() {
				int value;

				void Thread(int value) {
					this.value = value;
				}

				@Override
				public void run() {
				};
			}.start();
		}
	}

	private class LoadDownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * write visible on the main thread. It stays null if the package lookup fails.
		 */
		private String version;

		@Override
		protected NewsInfo doInBackground(Object... params) {
			NewsInfo ni = new NewsInfo();
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The response is parsed into ni by parse_update_content; the 40000 is passed straight
			// to WAPI.
			String scontent = WAPI.get_content_from_remote_url1("http://api.tvstation.example/autoupdate/autoupdate.php?siteid=5", 40000);
			WAPI.parse_update_content(scontent, ni);

			return ni;
		}

		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);
			// id 1 offers the download unconditionally. Otherwise desc is compared as a string
			// with versionName, character by character: for example, "2.1" against "2.0" differs
			// at the third character, gives a positive result and shows the dialog.
			if (result.id == 1) {
				ModelUtils.showDownlowdDialog(voteNewActivity.this, new MyAlertDialog.OnMyAlertDialogButtonClickedListener() {
					@Override
					public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
						// Any button but 1 starts the download. It binds to the DownloadService
						// action, limited to this app by setPackage. Once connected, it calls
						// start() and unbinds straight away, so the binding lasts only for that
						// call.
						if (index != 1) {// 确定
							Toast.makeText(getApplicationContext(), "应用下载中...", Toast.LENGTH_SHORT).show();
							ServiceConnection connection = new ServiceConnection() {

								@Override
								public void onServiceConnected(ComponentName name, IBinder service) {
									IDownloader myAIDLService = IDownloader.Stub.asInterface(service);
									try {
										myAIDLService.start();
										unbindService(this);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onServiceDisconnected(ComponentName name) {
								}
							};
							Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.jrwz.DownloadService");
							intent.setPackage(getPackageName());
							bindService(intent, connection, BIND_AUTO_CREATE);
						}
					}
				});
				// playurl is saved under UP_URL only when non-empty, after the dialog has been
				// shown.
				if (result.playurl != null && !"".equals(result.playurl)) {
					PreferenceData.putMQString(voteNewActivity.this, "UP_URL", result.playurl);
				}
			} else {
				// desc and version must both be non-null for compareTo to run.
				if (result.desc.compareTo(version) > 0) {
					ModelUtils.showDownlowdDialog(voteNewActivity.this, new MyAlertDialog.OnMyAlertDialogButtonClickedListener() {
						@Override
						public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
							if (index != 1) {// 确定
								Toast.makeText(getApplicationContext(), "应用下载中...", Toast.LENGTH_SHORT).show();
								ServiceConnection connection = new ServiceConnection() {

									@Override
									public void onServiceConnected(ComponentName name, IBinder service) {
										IDownloader myAIDLService = IDownloader.Stub.asInterface(service);
										try {
											myAIDLService.start();
											unbindService(this);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onServiceDisconnected(ComponentName name) {
									}
								};
								Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.jrwz.DownloadService");
								intent.setPackage(getPackageName());
								bindService(intent, connection, BIND_AUTO_CREATE);
								Log.e("updater", "gghghghgh");
							}
						}
					});
					if (result.playurl != null && !"".equals(result.playurl)) {
						PreferenceData.putMQString(voteNewActivity.this, "UP_URL", result.playurl);
					}
				}
			}
		}

	}

	private class Work1Task extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			    String scontent1;
				try {
					scontent1 = WAPI
							.get_content_from_remote_url("http://portal.tvstation.example/api.php?op=category&action=getCategoryListByPid&id=53", 10000);
					// Strips one character from each end so the rest parses as a JSON object; a
					// null or too-short response throws into the catch.
					scontent1 = scontent1.substring(1, scontent1.length() - 1);
					JSONTokener jToken = new JSONTokener(scontent1);
					JSONArray array = ((JSONObject) jToken.nextValue()).getJSONArray("lists");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObject = array.getJSONObject(i);
						int tmp = jObject.getInt("id");
						if (i == 0) {
							PreferenceData.putMQInt(voteNewActivity.this, "first", tmp);
						}
						PreferenceData.putMQString(voteNewActivity.this, tmp + "", jObject.getString("title"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
