/*
 * Adds video playback to a titled screen through a `PlayerManager` created after the base setup.
 * When the managed dialog with id `PlayerManager.PROGRESS_DIALOG` is requested, it also supplies a
 * horizontal, non-cancellable 0–100 progress dialog, which stays reachable through
 * `getProgressDialog`.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.belvenix.mobile.zs.ntclient.model.PlayerManager;
import com.renmeza.mobile.jrwz.R;

/**
 * 播放器Activity模板.<br>
 * 1、继承这个类可以在Activity中播放视频
 */
abstract public class BasePlayerActivity extends BaseActivity {

	//播放管理
	private PlayerManager manager;
	
	//进度条
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = new PlayerManager(this);
	}

	/**
	 * 播放视频
	 */
	public void playUrl(String url) {
		manager.playVideo(url);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		//如果是下载播放器进度对话框
		if (id == PlayerManager.PROGRESS_DIALOG) {
			mProgressDialog = getDownloadProgressDialog(this);
		}
		// For any other id this returns whatever mProgressDialog already holds, which is null
		// until the progress dialog has been created.
		return mProgressDialog;
	}

	/**
	 * 获取下载播放器进度条
	 */
	public ProgressDialog getDownloadProgressDialog(Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		//设置进度条最大值
		pd.setMax(100);
		//设置信息
		pd.setMessage(getString(R.string.need_player));
		//是否可以取消 ，否
		pd.setCancelable(false);
		//设置样式为水平进度条
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		//设置是否显示进度
		pd.setIndeterminate(false);
		return pd;
	}

	/**
	 * 获取Progress对话框
	 */
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * 播放视频
	 */
	public void playUrl1(String playUrl) {
		manager.playVideo(playUrl, 1);
	}

}
