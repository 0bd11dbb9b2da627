/*
 * Shows a WebView whose start page is chosen from boolean intent extras, adding the user's real
 * name and id as query parameters when the local database holds a username. initBase sets up the
 * WebView: JavaScript on, no cache, a page client that keeps two hosts in-app and sends other
 * links out, and a chrome client that drives the progress bar and screen title. It also registers
 * a JavaScript bridge, "injs", through which pages can open the upload screen or start cache
 * cleanup. checkLogin rereads login state on every call, and pull-to-refresh only closes its
 * indicator after two seconds. Background tasks fetch an update descriptor and a category list and
 * keep the results in preferences.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.webkit.JsResult;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click listener for the title bar and as the listener for the login-prompt dialog,
 * so it passes itself to TitleModel and ModelUtils.showToLoginDialog.
 */
public class vote1NewActivity extends BaseActivity implements View.OnClickListener,MyAlertDialog.OnMyAlertDialogButtonClickedListener{
	
	private WebView webView;
	private MySQliteOpenHelper mHelper;
	private LinearLayout ll_web;
	private LinearLayout ll_web1;
	
	private String mUsername;
	/**
	 * Written only by checkLogin. Callers use checkLogin's return value so they see the current
	 * database state, not an older result.
	 */
	private boolean isLogin;
	/**
	 * A null value means no custom view is showing; inCustomView tests exactly this.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;	//视频全屏参数
	
	
	private ProgressBar webbar; 		//webView载入条
	private String url;					//webView启动链接
	
	private RefreshableView1 refreshableView;	//下拉刷新
	private Handler handler;					//下拉刷新Handler
	private boolean islandport;					//横竖屏
	
	@Override
	public void onMyAlertDialogButtonClicked(View v,
			AlertDialog alertDialog, int index) {
		// Button index 1 closes this screen. Any other index starts Log1Activity and keeps this
		// activity on the stack.
		if(index == 1){
			finishCurrentActivity();
		} else {
			startActivity(new Intent(this,Log1Activity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back_title:
			// The title back button walks WebView history first and closes the screen only when
			// there is none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishCurrentActivity();
			}
			break;
		case R.id.btn_upload_title:
			// Both upload buttons share this logic. Without a login, the dialog reports back to
			// onMyAlertDialogButtonClicked, because this activity is passed as its listener.
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			}else {
				Intent intent = new Intent(this,AddFileActivity.class);
				startToActivity(intent);
			}

			break;
		case R.id.btn_upload_title1:
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			}else {
				Intent intent = new Intent(this,AddFileActivity.class);
				startToActivity(intent);
			}
			
			break;
		/*设置*/
		case R.id.btn_upload_set:
			Intent intent = new Intent(this,SettingActivity.class);
			startToActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
			// The WebView is taken out of its parent and emptied before destroy(), so it is no
			// longer attached to the view hierarchy when it is torn down.
			refreshableView.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected int setLayout() {
		return R.layout.activity_newupload;
	}

	/*自定义后退栈*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //这是一个监听用的按键的方法，keyCode 监听用户的动作，如果是按了返回键，同时Webview要返回的话，WebView执行回退操作，因为mWebView.canGoBack()返回的是一个Boolean类型，所以我们把它返回为true
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
        	// The custom-view check is only reached when history exists; with no history, back
        	// always goes to voteNewActivity.
        	if (inCustomView()) {
        		hideCustomView();
        	}else {
        		webView.goBack();
			}
        	return true; 
        }else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	// With no history, back opens voteNewActivity and finishes this screen. Returning true
        	// consumes the key so the default back handling never runs.
        	startActivity(new Intent(this,voteNewActivity.class));
        	finish();
        	return true;
		}
  
        return super.onKeyDown(keyCode, event);  
    }

	@Override
	protected TitleModel setTitleModel() {
		// Extras are tested in a fixed order and the first true one wins, so news and zb both set
		// gives the news title. Only wlwz uses the wlwz title layout, and launch falls through to
		// the default title.
		if (getIntent().getBooleanExtra("news", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政新闻");
		}else if (getIntent().getBooleanExtra("zb", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政直播");
		}else if (getIntent().getBooleanExtra("back", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "往期回顾");
		}else if (getIntent().getBooleanExtra("wlwz", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.wlwz, this, this, "我来问政");
		}else if (getIntent().getBooleanExtra("wdwz", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "我的问政");
		}else if (getIntent().getBooleanExtra("zxdc", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "在线调查");
		} else if(getIntent().getBooleanExtra("fromNotification", false)) {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "南宁文化市场");
		}else {
			return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "投票");
		}
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void initBase() {
		
		// The helper must exist before checkLogin runs, because checkLogin reads the username from
		// it.
		mHelper = new MySQliteOpenHelper(this);
		
		checkLogin();

		webView = (WebView) findViewById(R.id.wb);
		/*webView载入条*/
		webbar = (ProgressBar) findViewById(R.id.web_progressBar);
		//支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// wcclient is a field initializer, so it is already built when initBase runs.
		webView.setWebChromeClient(wcclient);
		//缓存相关
		webView.getSettings();
		//startService用于service接收推送消息
		Intent pushService = new Intent(this, PushService.class);
		// The push service is started each time the screen initializes; a repeated startService
		// only sends another start request to a running service.
		this.startService(pushService);
		
		// LOAD_NO_CACHE makes every page load go to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClientC());
		//程序页面
		ll_web = (LinearLayout) this.findViewById(R.id.ll_web);
		//webView背景
		ll_web1 = (LinearLayout) this.findViewById(R.id.ll_web1);
		// Page scripts can reach InJavaScript as window.injs; only its @JavascriptInterface
		// methods can be called from the page.
		webView.addJavascriptInterface(new InJavaScript(), "injs");   
		
		refreshableView = (RefreshableView1) findViewById(R.id.refreshable_view);
		
		// In every branch, a logged-out user gets the bare page. A logged-in user gets username
		// and uid appended by plain string concatenation, without encoding.
		if (getIntent().getBooleanExtra("news", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/news.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/news.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("zb", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/live_telecast.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/live_telecast.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("back", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/look_old.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/look_old.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("wlwz", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/wlwz.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/wlwz.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("zxdc", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/diaocha.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/diaocha.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("wdwz", false)) {
			if (!checkLogin()) {
				webView.loadUrl("http://inquiry.example/pages/wodewenzheng.html");
			}else {
				webView.loadUrl("http://inquiry.example/pages/wodewenzheng.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		}else if (getIntent().getBooleanExtra("launch", false)) {	//登录
			// With launch set and no login, only the dialog is shown and nothing loads until the
			// user acts.
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
			}
			else {
				webView.loadUrl("http://inquiry.example/pages/vote_list.html?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
			}
		} else if(getIntent().getBooleanExtra("fromNotification", false)) {	//处理推送消息
			findViewById(R.id.layout_title_uploadlist).setVisibility(View.GONE);
			// A notification carries the full page URL in newsInfo; if that extra is absent,
			// nothing is loaded.
			if(getIntent().getStringExtra("newsInfo") != null) {
				webView.loadUrl(getIntent().getStringExtra("newsInfo"));
			}
		}else{
			// With no matching extra, the upload title bar is hidden and the market home page
			// loads.
			findViewById(R.id.layout_title_uploadlist).setVisibility(View.GONE);
			webView.loadUrl("http://market.example/index.shtml");
		}
			
		//加载webView载入图片
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else{
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// The handler is created after this call and is never passed to Load.
		Load();
		handler = new Handler();
		// The same id as before, so this returns the same view that already exists.
		refreshableView = (RefreshableView1) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView1.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// Refreshing does not reload the page; it only schedules the indicator to
					// close.
					Load();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1);
	}
	
	/*内部注入JavaScript*/
	final class InJavaScript {  
		  
        @JavascriptInterface  
        public void runOnAndroidJavaScript(String userId, String flag){  
        	// flag "1" with a non-empty userId stores the id under myuserid and opens
        	// AddFileActivity. "1" with a null or empty id shows a toast, "0" starts cache
        	// cleanup, and any other value is ignored.
        	if(flag != null && flag.equals("1")){
        		if(userId != null && !userId.equals("")){
        			PreferenceData.putMQString(vote1NewActivity.this,
        					"myuserid", userId);
        			Intent in = new Intent(vote1NewActivity.this, AddFileActivity.class);
        			startActivity(in);
        		}
        		else {
        			Toast.makeText(vote1NewActivity.this, "用户信息不完整！", Toast.LENGTH_SHORT).show();
				}
        	}
        	else if(flag != null && flag.equals("0")){
        		// A new task is built on every call, since an AsyncTask instance can be executed
        		// only once.
        		new DataCleanTask().execute();
				}
        }  
    }  
	
	/*从sdcard删除缓存*/
	private class DataCleanTask extends AsyncTask<Object, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the deletion begins, so the toast appears
			// first.
			ModelUtils.showToast(vote1NewActivity.this, R.string.cleaning_temp);
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// Deletes the three SDcardUtils cache locations off the UI thread; onPostExecute
			// reports success whatever the result.
			DataCleanManager.cleanApplicationData(vote1NewActivity.this,
					SDcardUtils.CACHE_IAMGE,
					SDcardUtils.CACHE_SMALL_IMAGE,
					SDcardUtils.DOWN_APP);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ModelUtils.showToast(vote1NewActivity.this, R.string.clean_success);
		}
		
	}
	
	/*退出对话框：选第一项时结束进程*/
	private class ExitListener implements MyAlertDialog.OnMyAlertDialogButtonClickedListener {
		
		@Override
		public void onMyAlertDialogButtonClicked(View v,
				AlertDialog alertDialog, int index) {
			// Choosing the first button kills this app's process at once.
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
				}
			}.start();
		}
	}
	
	private class WebViewClientC extends WebViewClient {
		
		/**
		 * Hosts inquiry.example and market.example stay in this WebView because false lets it load
		 * them. Anything else, including a URL with no host such as mailto:, goes to an
		 * ACTION_VIEW intent, and returning true stops the WebView from loading it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			if ("inquiry.example".equals(host) || "market.example".equals(host)) {
				return false;
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The bar is shown when a page starts loading and hidden when it finishes;
			// onProgressChanged fills it in between.
			webbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webbar.setVisibility(View.GONE);
			// Finishes the deferred image loading that initBase sets up on versions before KitKat.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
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
	
	private WebChromeClient wcclient = new WebChromeClient() {
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			System.out.println(message);
			// cancel() answers the page's confirm() call with false, so every confirmation is
			// declined.
			result.cancel();
			return false;
		}
		
		/* 设置网页标题 */
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are skipped, so the screen keeps its previous title.
			if (!TextUtils.isEmpty(title))
				setTitle(title);
		};

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webbar.setProgress(newProgress);
		}

	};
	
	private boolean checkLogin(){
		mUsername=mHelper.getUsername();
		 // Any username other than the empty string, null included, counts as logged in.
		 if (!"".equals(mUsername)) {//登录
			 isLogin=true;
		 }  else {//未登录
			 isLogin=false;
		 }
		
		return isLogin;
	}
	
	/*下拉刷新*/
	public void Load() {
		if (refreshableView != null) {
			// Every call creates a new Timer. Its thread calls finishRefreshing 2000 ms later, off
			// the UI thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshableView.finishRefreshing();
				}
			}, 2000);
		}
	}
	
	public boolean inCustomView() {
		return (myView != null);
	}

	public void hideCustomView() {
		// Hands the work to the chrome client's onHideCustomView.
		wcclient.onHideCustomView();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");  

		super.onConfigurationChanged(newConfig);
			 
		// islandport is true in portrait and false in landscape; any other orientation leaves it
		// unchanged. This callback only fires when the activity handles configuration changes
		// itself.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		 //横屏显示
			 islandport=false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		//竖屏显示  
			 islandport=true;
		} 
	}
	
	private class LoadDownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {

		private String version;
		
		@Override
		protected NewsInfo doInBackground(Object... params) {
			NewsInfo ni = new NewsInfo();
			try {
				// The version is read on the background thread and kept for onPostExecute. A
				// NameNotFoundException leaves it null.
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String scontent = WAPI
					.get_content_from_remote_url1("http://update.example/autoupdate/autoupdate.php?siteid=7",
							40000);
			// Fills ni from the response text; ni is returned whatever the parse yields.
			WAPI.parse_update_content(scontent, ni); 
			
			return ni;
		}
		
		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);
			// id 1 always prompts for a download. Otherwise the prompt appears only when desc
			// sorts after the installed versionName by String.compareTo, e.g. desc "1.3" against
			// version "1.2" gives a positive result and a prompt.
			if (result.id == 1) {
				ModelUtils.showDownlowdDialog(vote1NewActivity.this, new MyAlertDialog.OnMyAlertDialogButtonClickedListener() {
					@Override
					public void onMyAlertDialogButtonClicked(View v,
							AlertDialog alertDialog, int index) {
						// Any button other than index 1 binds DownloadService by action, limited
						// to this package, then calls start() over AIDL once connected.
						if (index != 1) {
							Toast.makeText(getApplicationContext(), "应用下载中...", Toast.LENGTH_SHORT).show();
							ServiceConnection connection = new ServiceConnection() {
								
								public void onServiceDisconnected(ComponentName name) {
								}
								
								public void onServiceConnected(ComponentName name, IBinder service) {
									IDownloader myAIDLService = IDownloader.Stub.asInterface(service);
									
									try {
										myAIDLService.start();
										// Unbinding right after start() means the connection does
										// not outlive the request. BIND_AUTO_CREATE created the
										// service for this bind.
										unbindService(this);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							};
							
							Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService");
							intent.setPackage(getPackageName());
							bindService(intent, connection, Context.BIND_AUTO_CREATE);
						}
					}
				});
				// A non-empty playurl is saved under UP_URL whenever the prompt is shown.
				if(result.playurl != null && !result.playurl.equals("")){
					PreferenceData.putMQString(vote1NewActivity.this, "UP_URL", result.playurl);
				}
			} else {
				// Same download flow as the id 1 branch, reached only when the version comparison
				// is positive.
				if (result.desc.compareTo(version) > 0){
					ModelUtils.showDownlowdDialog(vote1NewActivity.this, new MyAlertDialog.OnMyAlertDialogButtonClickedListener() {
						@Override
						public void onMyAlertDialogButtonClicked(View v,
								AlertDialog alertDialog, int index) {
							if (index != 1) {
								Toast.makeText(getApplicationContext(), "应用下载中...", Toast.LENGTH_SHORT).show();
								ServiceConnection connection = new ServiceConnection() {
									
									public void onServiceDisconnected(ComponentName name) {
									}
									
									public void onServiceConnected(ComponentName name, IBinder service) {
										IDownloader myAIDLService = IDownloader.Stub.asInterface(service);
										
										try {
											myAIDLService.start();
											unbindService(this);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								};
								
								Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService");
								intent.setPackage(getPackageName());
								bindService(intent, connection, Context.BIND_AUTO_CREATE);
							}
						}
					});
					if(result.playurl != null && !result.playurl.equals("")){
						PreferenceData.putMQString(vote1NewActivity.this, "UP_URL", result.playurl);
					}
				}
			}
		}
	}
	
	private class Work1Task extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			try {
				String scontent1 = WAPI
						.get_content_from_remote_url("http://api.example/api.php?op=category&action=getCategoryListByPid&id=53",
								10000);
				// The first and last characters are dropped so the remaining text parses as a
				// single JSON object.
				scontent1 = scontent1.substring(1, scontent1.length()-1);

				JSONTokener jToken = new JSONTokener(scontent1);
				JSONObject jObject0 =(JSONObject) jToken.nextValue();
				JSONArray array = jObject0.getJSONArray("lists");// 解析成功
				// Each entry's title is stored under its id as a string key, and the first entry's
				// id is also stored under "first". For lists [{id:7,title:"A"}], first becomes 7
				// and "7" becomes "A".
				for (int i = 0; i < array.length(); i++) {
					jObject0 = array.getJSONObject(i);
					int tmp = jObject0.getInt("id");
					if (i == 0) {
						PreferenceData.putMQInt(vote1NewActivity.this, "first", tmp);
					}
					PreferenceData.putMQString(vote1NewActivity.this, "" + tmp,
							jObject0.getString("title"));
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
