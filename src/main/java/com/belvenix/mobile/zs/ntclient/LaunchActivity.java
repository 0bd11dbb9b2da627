/*
 * Launch screen that decides where the app goes first. It reads the login state from the local
 * database through `checkLogin`, which refreshes `isLogin` and `mUsername`. The first time each
 * app version runs, it wipes the stored user info. A logged-in user is forwarded to
 * `voteNewActivity` automatically after `WAIT_TIME` ms by a Runnable posted on `mHandler`.
 * Otherwise the screen waits for a tap on register, login or the background, and the background
 * path cancels any pending jump before leaving.
 */
package com.belvenix.mobile.zs.ntclient;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.activity.Log1Activity;
import com.belvenix.mobile.zs.ntclient.activity.Reg1Activity;
import com.belvenix.mobile.zs.ntclient.activity.voteNewActivity;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.renmeza.mobile.jrwz.R;

public class LaunchActivity extends StatActivity implements
		MyAlertDialog.OnMyAlertDialogButtonClickedListener, View.OnClickListener {

	/**
	 * Delay in milliseconds before the automatic jump for a logged-in user.
	 */
	public static final int WAIT_TIME = 2000;

	// 画面宽度
	@SuppressWarnings("unused")
	private int mScreenWidth;
	// 数据库操作类
	private MySQliteOpenHelper mHelper;

	private ImageView mImageView, mRootView;

	private AsyncImageLoader mImageLoader;

	private RelativeLayout rel_lan;

	private Button btn_lan_1, btn_lan_2;

	private TextView tv_luguo;

	// 用户个人信息 isLogin， mUsername
	private boolean isLogin;
	private String mUsername;

	private ProgressBar mWait_Pb;

	// 用于延时跳转的handler
	private LaunchHandler mHandler;

	/**
	 * Adds no behaviour of its own; it only schedules the delayed jump and lets onClick cancel it.
	 */
	private static class LaunchHandler extends Handler {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取数据库操作类
		mHelper = new MySQliteOpenHelper(this);
		// 判断是否已经登录，保存用户名
		checkLogin();
		// 判断程序版本
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 是否更新了版本
		if (!PreferenceData.getMQBoolean(this, version, false)) {
			// 更新了版本，清除用户登录数据
			mHelper.deleteUserInfo();
			// Re-read after the wipe so isLogin turns false; otherwise the stale login would still
			// trigger the automatic jump below.
			checkLogin();
			PreferenceData.putMQBoolean(this, version, true);
		}
		// 设置布局
		setContentView(R.layout.activity_launch);
		
		rel_lan = (RelativeLayout) findViewById(R.id.rel_lan);
		btn_lan_1 = (Button) findViewById(R.id.btn_lan_1);
		btn_lan_2 = (Button) findViewById(R.id.btn_lan_2);
		tv_luguo = (TextView) findViewById(R.id.tv_luguo);
		btn_lan_1.setOnClickListener(this);
		btn_lan_2.setOnClickListener(this);
		rel_lan.setOnClickListener(this);

		// 获取handler
		mHandler = new LaunchHandler();

		// 已登录则2秒后跳转
		if (isLogin) {
			// Logged-in users see neither the register nor the login button; only the timer or a
			// background tap moves on.
			btn_lan_2.setVisibility(View.GONE);
			tv_luguo.setVisibility(View.GONE);
			btn_lan_1.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 跳转
					Intent intent = new Intent();
					intent.putExtra("launch", true);
					intent.setClass(LaunchActivity.this, voteNewActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in_from_right,
							R.anim.activity_out_to_left);
					// Finishing removes the launch screen from the back stack.
					finish();
				}
			}, WAIT_TIME);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 重写网络对话框监听
	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int which) {
		// 直接关闭程序
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_lan:
			// 取消已登录时的延时跳转，免得再次启动
			mHandler.removeCallbacksAndMessages(null);
			// Same destination and extra as the timed jump for logged-in users.
			Intent intent = new Intent();
			intent.putExtra("launch", true);
			intent.setClass(this, voteNewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_lan_1:
			//注册跳转
			Intent intent1 = new Intent(this,Reg1Activity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.btn_lan_2:
			// 已登录则提示，否则跳转到登录
			if (checkLogin()) {
				Toast.makeText(this, "您已登录，感谢您的使用！", Toast.LENGTH_SHORT).show();
			}else {
				// 登录跳转
				Intent intent2 = new Intent(this,Log1Activity.class);
				startActivity(intent2);
				finish();
			}
			break;
		default:
			break;
		}
	}

	// 跟据个人信息中的username判断是否已登录
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		// Only an exact empty string counts as logged out; any other value, including null, sets
		// isLogin to true.
		if (!"".equals(mUsername))
			isLogin = true;
		else
			isLogin = false;
		return isLogin;
	}
	
	
}
