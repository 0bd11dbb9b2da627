/*
 * Serves as a pass-through launch screen: onCreate immediately starts voteNewActivity and finishes
 * itself. The rest of the class routes taps on the home tiles to voteNewActivity with a boolean
 * extra naming the requested section, or to SettingActivity. It also asks for an exit confirmation
 * on back and defines three background tasks. One task reads a category listing and saves link
 * targets to preferences, one checks for an app update and offers a download, and one caches
 * department and district name maps. Accepting the download dialog binds to the download service,
 * tells it to start, and then unbinds.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.MyLinearLayout;
import com.belvenix.mobile.zs.common.bottomtabview.RefreshableView;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.push.IDownloader;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renmeza.mobile.jrwz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 首页展示界面，主功能视图，切换到tab界面
 */
public class MainActivity extends Activity implements View.OnClickListener, ImageSwitchWall.OnItemClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener {

	/**
	 * Image loader and display options used only by dealWithADVData to fill myViewPager with the
	 * advertisement picture.
	 */
	private ImageLoader imagloader;
	private DisplayImageOptions mImageOptions;
	private ImageView myViewPager;
	private RefreshableView refreshableView;
	private MyLinearLayout ll_main;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private LinearLayout ll_5;
	private LinearLayout ll_6;
	private MySQliteOpenHelper mHelper;
	private RelativeLayout rel_main;
	/**
	 * Passed to ModelUtils.showExitDialog as the handler for the exit dialog's buttons.
	 */
	private ExitListener mExitListener;


	@Override
	protected void onPause() {
		// The statistics call here is paired with the one in onResume, so each visit is reported
		// as both started and stopped.
		super.onPause();
		//百度统计
		 StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**详情跳转隐藏首页**/
		startActivity(new Intent(MainActivity.this,
				voteNewActivity.class));
		// Finishing right after the start removes this screen from the back stack, so going back
		// from voteNewActivity does not return here.
		finish();
	}

	@Override
	public void onClick(View view) {
		// A fresh Intent is built per click; each branch adds a different boolean extra (zb, back,
		// wlwz, zxdc, news) to voteNewActivity, while ll_4 opens it with no extra at all.
		Intent intent=new Intent();
		switch (view.getId()) {
		case R.id.rel_main:
			intent.setClass(MainActivity.this, voteNewActivity.class);
			intent.putExtra("zb", true);
			startActivity(intent);
			break;
		case R.id.ll_1:
			intent.setClass(MainActivity.this, voteNewActivity.class);
			intent.putExtra("back", true);
			startActivity(intent);
			break;
		case R.id.ll_2:
			intent.setClass(MainActivity.this, voteNewActivity.class);
			intent.putExtra("wlwz", true);
			startActivity(intent);
			break;
		case R.id.ll_3:
			intent.setClass(MainActivity.this, voteNewActivity.class);
			intent.putExtra("zxdc", true);
			startActivity(intent);
			break;
		case R.id.ll_4:
			startActivity(new Intent(MainActivity.this, voteNewActivity.class));
			break;
		case R.id.ll_5:
			intent.setClass(MainActivity.this, voteNewActivity.class);
			intent.putExtra("news",true);
			startActivity(intent);
			break;
		case R.id.ll_6://设置
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			break;
		// The title-bar back button shows the same confirmation as the hardware back key in
		// onKeyDown.
		case R.id.btn_back_title:
			ModelUtils.showExitDialog(MainActivity.this, mExitListener);
			break;

			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键弹出退出确认框
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the activity does not finish on its own;
			// other keys fall through to the default handling.
			ModelUtils.showExitDialog(MainActivity.this, mExitListener);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
  private class ExitListener implements MyAlertDialog.OnMyAlertDialogButtonClickedListener{

		@Override
		public void onMyAlertDialogButtonClicked(View view,
				android.app.AlertDialog alertDialog, int index) {
			// Button index 0 ends the whole process rather than just this activity; any other
			// index does nothing here.
			if (index == 0)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
  
}
  
	private class Load1DownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {
		private String version;

		@Override
		protected NewsInfo doInBackground(Object... params) {
			// Fetches the posts of category 12 with a 40-second timeout and lets WAPI parse the
			// reply into a NewsInfo.
			int timeout = 40000;
			String scontent = "";
			
			String url = "http://portal.example/?json=get_category_posts&id=12";
			scontent = WAPI.get_content_from_remote_url1(url, timeout);

			NewsInfo ni = new NewsInfo();
			WAPI.parse_fwz_main_list_content(scontent, ni);
			return ni;
		}

		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);
			// Refreshing is stopped before the content checks, so the indicator ends even when the
			// reply is empty.
			refreshableView.finishRefreshing();	
			
			if (result.content != null && !result.content.equals("")) {
				if (result.content.contains("href=\"")) {
					// For content such as a href="X">..href="Y">..href="Z">, the split gives ["a
					// ", "X\">..", "Y\">..", "Z\">.."]. Cutting each piece at "\">" yields X,
					// saved as zburl, then Y, sent to dealWithADVData, then Z, saved as
					// NEWHOMEADVDATA2.
					String[] hrefParts = result.content.split("href=\"");
					String[] linkParts = hrefParts[1].split("\">");
					PreferenceData.putMQString(MainActivity.this, "zburl", linkParts[0]);
					
					if (hrefParts.length > 2) {
						if (hrefParts[2] != null && !hrefParts[2].equals("")) {
							linkParts = hrefParts[2].split("\">");
							dealWithADVData(linkParts[0]);
						}

					}
					if (hrefParts.length > 3) {
						if (hrefParts[3] != null && !hrefParts[3].equals("")) {
							linkParts = hrefParts[3].split("\">");
							PreferenceData.putMQString(MainActivity.this, "NEWHOMEADVDATA2", linkParts[0]);						
						}

					}
				}
			
			}
			
		  
		}
	}
	
	/**
	 * Shows the advertisement at url in myViewPager and keeps a single cached copy in 1.jpg.
	 * HOMEADVDATA1 records which url that copy belongs to.
	 */
	private void dealWithADVData(String url){
		String orgUrl = PreferenceData.getMQString(MainActivity.this, "HOMEADVDATA1",
				"");

		// On a matching url with the file present, the cached thumbnail is shown and no download
		// happens. On a matching url whose file is gone, the image is fetched again.
		if (orgUrl.equals(url)) {
			File adv = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/1.jpg");
			if(adv.exists()){
				myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools.getThumImage("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/1.jpg")));
			}else{
				imagloader.displayImage(url, myViewPager, mImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						
						File dir = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic");
						if (!dir.exists()) {
							// The directory must exist before FileOutputStream opens the file;
							// otherwise the open throws and is caught below.
							dir.mkdirs();
						}
						File f = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/1.jpg");
						BufferedOutputStream bos;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(f));
							loadedImage.compress(Bitmap.CompressFormat.JPEG,100, bos);
							bos.flush();
							bos.close();
							// The url is recorded only after the file was written, so a failed
							// save leaves the old key and the next call downloads again.
							PreferenceData.putMQString(MainActivity.this, "HOMEADVDATA1", url);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
			
			
		}else{
			// A new url always downloads and overwrites the same 1.jpg, so only the latest
			// advertisement stays cached.
			imagloader.displayImage(url, myViewPager, mImageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					
					File dir = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File("/data/data/com.renmeza.mobile.nnxc/files/HomeADV/adv_pic/1.jpg");
					BufferedOutputStream bos;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(f));
						loadedImage.compress(Bitmap.CompressFormat.JPEG,100, bos);
						bos.flush();
						bos.close();
						PreferenceData.putMQString(MainActivity.this, "HOMEADVDATA1", url);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	
	/**
	 * Compares the installed versionName with the update server's reply and shows the download
	 * dialog, with this activity as its button listener.
	 */
	private class LoadDownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {
		private String version = null;
		@Override
		protected NewsInfo doInBackground(Object... params) {
			NewsInfo ni = new NewsInfo();
			
			try {
				PackageManager pm = MainActivity.this
						.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(MainActivity.this.getPackageName(), 0);
				version = pi.versionName;

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
			int timeout = 40000;
			String scontent = "";
			
			String url = "http://portal.example/autoupdate/autoupdate.php";
			scontent = WAPI.get_content_from_remote_url1(url, timeout);
			// WAPI fills id, desc and playurl of the NewsInfo from the update reply; onPostExecute
			// reads these fields.
			WAPI.parse_update_content(scontent, ni);

			return ni;
		}

		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);

			// id 1 forces the prompt without any version check.
			if (result.id == 1) {
				ModelUtils.showDownlowdDialog(MainActivity.this, MainActivity.this);
				if(result.playurl!=null && !result.playurl.equals("")){
					// UP_URL is overwritten only by a non-empty playurl, so an earlier saved value
					// survives a reply without one.
					PreferenceData.putMQString(MainActivity.this, "UP_URL", result.playurl);
				}
			}else{			
				// This is a plain string comparison: desc "1.3" against version "1.2" gives a
				// positive result and shows the prompt.
				if (result.desc.compareTo(version) > 0) {
					ModelUtils.showDownlowdDialog(MainActivity.this, MainActivity.this);
					if(result.playurl!=null && !result.playurl.equals("")){
						PreferenceData.putMQString(MainActivity.this, "UP_URL", result.playurl);
					}
				}
			}
			
			
		}
	}
	
	//获取网站编码文件
		private class Work3Task extends AsyncTask<Object, Void, Void> {
			
			@Override
			protected Void doInBackground(Object... params) {
				// Fetches category 53 with a 10-second timeout; any exception, including bad JSON,
				// is swallowed and the task just ends.
				String url = "";
				try
				{
					url = "http://cms.example/api.php?op=category&action=getCategoryListByPid&id=53";
					int timeout = 10 * 1000;
					
					String scontent = WAPI.get_content_from_remote_url(url,timeout);
					if (scontent == null || scontent.length() == 0) {
						return null;
					}
					if (scontent.contains("("))
					{
						// Drops the first and last characters, turning a wrapped reply such as
						// "({...})" into "{...}" before JSON parsing.
						scontent = scontent.substring(1, scontent.length()-1);
					}
					String cached = PreferenceData.getMQString(MainActivity.this, "Work3Task", "");
					// Unchanged content is skipped; the cache key is written last, so a failure
					// midway leaves the old cache and the next run parses again.
					if (cached.length() == 0 || !cached.equals(scontent))
					{
						JSONObject jObject = new JSONObject(scontent);
						if(scontent.contains("department")){
							JSONObject department = jObject.getJSONObject("department");
							// Keys are read as consecutive numbers from 1 until the first gap.
							// Each one is stored under its bare number as a preference key.
							for (int i= 1 ; department.has(i + "")  ; i++)
							{
								PreferenceData.putMQString(MainActivity.this, i + "", department.getString(i + ""));
							}
						}
						if(scontent.contains("district")){
							JSONObject district = jObject.getJSONObject("district");
							// Districts start at 501 and also stop at the first gap: with 501, 502
							// and 504 present, only 501 and 502 are stored.
							for (int i= 501 ; district.has(i + "")  ; i++){
								PreferenceData.putMQString(MainActivity.this, i + "", district.getString(i + ""));
							}
						}
							
						PreferenceData.putMQString(MainActivity.this, "Work3Task", scontent);
						
					}
				}
				catch(Exception e)
				{}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}
		
		
	@Override
	public void onMyAlertDialogButtonClicked(View view,
			android.app.AlertDialog alertDialog, int index) {
		// 处理下载应用
				if (index != 1) {
					Toast.makeText(getApplicationContext(), "应用下载中..."
							, Toast.LENGTH_SHORT).show();
					ServiceConnection conn = new ServiceConnection() {	
						public void onServiceDisconnected(ComponentName name) {
						}
						public void onServiceConnected(ComponentName name, IBinder service) {
							// Once bound, the service is told to start, and the connection is
							// released right away, since nothing else here uses it.
							IDownloader myAIDLService = IDownloader.Stub.asInterface(service);
							try {
								myAIDLService.start();
								unbindService(this);
							} catch (RemoteException e) { e.printStackTrace(); }
						}
					};
					Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService");
					// Setting the package makes the intent explicit; newer Android versions reject
					// bindService with an implicit intent.
					intent.setPackage(getPackageName());
					bindService(intent, conn, Context.BIND_AUTO_CREATE);
				}

	}

	/**
	 * 点击ViewPager要做的事
	 */
	@Override
	public void onItemClick(ViewGroup parent, View view, int position) {

	}
	
	
}
