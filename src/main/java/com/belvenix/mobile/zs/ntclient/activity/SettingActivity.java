/*
 * Shows settings: login state, app version, and actions for logout, cache cleanup, about, account
 * binding, profile, update check and uploads. Login state comes from the user name stored through
 * MySQliteOpenHelper; a non-empty name means logged in, and initLayout shows the matching panel.
 * The update check fetches update info on a background task and, when an update is indicated,
 * shows a dialog whose button callback binds the app's download service and starts it. Actions
 * needing the network sit behind a connection check; logout, cleanup and about do not.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.model.DataCleanManager;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.PreferencesModel;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.push.IDownloader;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {

	private PreferencesModel mPreferencesModel;
	private TextView mUsername_tv;
	private ImageView mPushFlag_iv;
	/**
	 * Request code for the login screen; onActivityResult only passes results on to super.
	 */
	public static final int TOLOGIN = 10000;
	private String mUsername;
	private boolean isLogin;
	private LinearLayout mUserLogin_ll;
	private LinearLayout mUserInfo_ll;
	private MySQliteOpenHelper mHelper;

	@Override
	protected int setLayout() {
		return R.layout.activity_setting;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.setting);
	}

	@Override
	protected void initBase() {

		mHelper = new MySQliteOpenHelper(this);

		mPreferencesModel = PreferencesModel.getInstance(this);
		mUserLogin_ll = (LinearLayout) findViewById(R.id.ll_userlogin);
		mUserInfo_ll = (LinearLayout) findViewById(R.id.ll_userInfo);
		// Must run before the name is shown, because it loads mUsername from the database.
		checkLogin();

		mUsername_tv = (TextView) findViewById(R.id.tx_username);
		String tmp = mUsername;

		// shorten long user names
		if (mHelper.getUsername().length() > 15)
			tmp = tmp.substring(0, 15) + "...";
		// For example, a 20-character name shows as its first 15 characters followed by three
		// dots.
		mUsername_tv.setText(tmp);

		try {
			// Reads versionName from the package manager; if the lookup fails, tv_version keeps
			// its layout text.
			String version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			TextView tv = (TextView) this.findViewById(R.id.tv_version);
			tv.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initLayout();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	 * Each id check is separate, so one tap matches one action. The first three actions run
	 * regardless of network; the network check then runs for every tap, showing the toast when
	 * offline and allowing the remaining four when online.
	 */
	public void settingButtonClick(View v) {
		int id = v.getId();

		if (id == R.id.rl_logout) {
			doLogout();
		}
		if (id == R.id.rl_clear_temp) {
			new DataCleanTask().execute();
		}
		if (id == R.id.rl_about) {
			startToActivity(new Intent(this, AboutActivity.class));
		}
		if (!NetworkUtils.isOpenNetwork(this)) {
			ModelUtils.showNoNetToast(this);
		} else {
			if (id == R.id.rl_userbind) {
				startToActivityForResult(new Intent(this, Log1Activity.class),
						TOLOGIN);
			}
			if (id == R.id.rl_username) {
				startToActivity(new Intent(this, MyInfoActivity.class));
			}
			if (id == R.id.rl_check_update) {
				doCheckUpdate();
			}
			if (id == R.id.rl_mywenz) {
				Intent intent = new Intent();
				intent.setClass(this, MyUploadActivity.class);
				startActivity(intent);

			}
		}

	}

	private void initLayout() {
		if (isLogin) {
			mUserLogin_ll.setVisibility(View.GONE);
			mUserInfo_ll.setVisibility(View.VISIBLE);
		} else {
			mUserLogin_ll.setVisibility(View.VISIBLE);
			mUserInfo_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes the stored user record, then switches the panels to the login view.
	 */
	private void doLogout() {
		mHelper.deleteUserInfo();
		isLogin = false;
		initLayout();

	}

	private void checkLogin() {
		mUsername = mHelper.getUsername();
		// An empty stored name means logged out.
		if (!"".equals(mUsername)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	/**
	 * Carries the update info in a NewsInfo whose id, desc and playurl are filled by
	 * parse_update_content.
	 */
	private class LoadDownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {
		private String version;

		@Override
		protected NewsInfo doInBackground(Object... params) {

			NewsInfo ni = new NewsInfo();
			try {
				// The installed versionName, later compared against the server's desc; it stays
				// null if the lookup fails.
				version = SettingActivity.this.getPackageManager()
						.getPackageInfo(SettingActivity.this.getPackageName(),
								0).versionName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Fetches the update info with a 40000 timeout.
			String scontent = WAPI
					.get_content_from_remote_url1(
							"http://update.example/autoupdate/autoupdate.php",
							40000);
			WAPI.parse_update_content(scontent, ni);

			return ni;
		}

		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);

			// An id of 1 always shows the update dialog. Otherwise desc is compared with
			// String.compareTo, which is lexicographic: "1.10" against "1.9" compares '1' with
			// '9', so "1.10" counts as lower.
			if (result.id == 1) {
				ModelUtils
						.showDownlowdDialog(SettingActivity.this,
								SettingActivity.this);
				if (result.playurl != null && !"".equals(result.playurl)) {
					// A non-empty download URL is stored in preferences under "UP_URL".
					PreferenceData.putMQString(SettingActivity.this, "UP_URL",
							result.playurl);
				}
			} else {
				if (result.desc.compareTo(version) > 0) {
					ModelUtils.showDownlowdDialog(SettingActivity.this,
							SettingActivity.this);
					if (result.playurl != null && !"".equals(result.playurl)) {
						PreferenceData.putMQString(SettingActivity.this,
								"UP_URL", result.playurl);
					}
				} else {

					ModelUtils.showToast(SettingActivity.this, "当前已是最新版本!");
				}
			}
		}
	}

	private void doCheckUpdate() {
		ModelUtils.showToast(this, R.string.checking_version);
		new LoadDownTask().execute();
	}

	/**
	 * Clears application data and the three SD card directories off the UI thread, with toasts
	 * before and after.
	 */
	private class DataCleanTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ModelUtils.showToast(SettingActivity.this, R.string.cleaning_temp);
		}

		@Override
		protected Void doInBackground(Object... params) {
			DataCleanManager.cleanApplicationData(SettingActivity.this,
					SDcardUtils.CACHE_IAMGE, SDcardUtils.CACHE_SMALL_IMAGE,
					SDcardUtils.DOWN_APP);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ModelUtils.showToast(SettingActivity.this, R.string.clean_success);
		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {

		// Any button index other than 1 starts the download.
		if (index != 1) {

			Toast.makeText(getApplicationContext(), "应用下载中...",
					Toast.LENGTH_SHORT).show();

			// start the download through the remote download service
			ServiceConnection connection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {

					// Wraps the binder in an IDownloader proxy, calls start, then unbinds once
					// start returns; on RemoteException the binding stays open.
					IDownloader myAIDLService = IDownloader.Stub
							.asInterface(service);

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

			Intent intent = new Intent(
					"com.belvenix.mobile.zs.ntclient.push.DownloadService");
			// Setting the package limits the action intent to this app's own service, and
			// BIND_AUTO_CREATE creates the service if it is not running.
			intent.setPackage(getPackageName());

			bindService(intent, connection, Service.BIND_AUTO_CREATE);

		}
	}
}
