/*
 * Plays a video URL either through the Baidu CyberPlayer engine or through whatever app answers an
 * Android ACTION_VIEW video intent. On the engine path, playVideo(url, type) checks whether the
 * engine is installed and, if not, starts an async install. The install listener's callbacks
 * become Messages on PlayerHandler, which updates the activity's progress dialog. After a
 * successful install the handler calls playVideo again with the stored URL. All dialog work
 * happens in the handler, so the listener callbacks only post messages.
 */
package com.belvenix.mobile.zs.ntclient.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.baidu.cyberplayer.sdk.BEngineManager;
import com.belvenix.mobile.zs.ntclient.activity.BasePlayerActivity;
import com.belvenix.mobile.zs.utils.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 百度播放器管理类
 */
public class PlayerManager {

	/**
	 * These are matched only against msg.what, so a new code needs a distinct value and its own
	 * branch in handleMessage.
	 */
	public static final int MSG_DOWNLOADING = 257;
	public static final int MSG_SHOWPROGRESS = 258;
	public static final int MSG_DOWNLOADFAILURE = 259;
	public static final int MSG_DOWNLOADSUCESS = 260;
	public static final int MSG_INSTALLED = 261;
	public static final int MSG_OTHER = 262;
	/**
	 * Id handed to the activity's showDialog when an install starts.
	 */
	public static final int PROGRESS_DIALOG = 275; // dialog参数
	private BasePlayerActivity mActivity;
	private PlayerHandler mHandler;
	/**
	 * Remembered so the handler can restart playback once the install finishes.
	 */
	private String mUrl;
	private BEngineManager.OnEngineListener mEngineListener;
	/**
	 * Last download percentage, written by the handler.
	 */
	int progressStatus = 0;

	public PlayerManager(BasePlayerActivity activity) {
		mActivity = activity;
		// The Handler binds to the Looper of the thread running this constructor, so build the
		// manager on the UI thread for the dialog updates in handleMessage to run there.
		mHandler = new PlayerHandler(this);
		mEngineListener = new BEngineManager.OnEngineListener() {

			@Override
			public boolean onPrepare() {
				// Without a network the install is refused by returning false, and the failure
				// message closes the progress dialog.
				if (NetworkUtils.isOpenNetwork(mActivity)) {
					return true;
				}
				mHandler.sendEmptyMessage(MSG_DOWNLOADFAILURE);
				return false;
			}

			@Override
			public int onPreInstall() {
				return 0;
			}

			@Override
			public void onInstalled(int result) {
				Message msg = new Message();
				// Result 0 leads to playback via MSG_INSTALLED, 5 is reported as a download
				// failure, and every other code goes to MSG_OTHER.
				if (result == 0) {
					msg.what = MSG_INSTALLED;
				} else if (result == 5) {
					msg.what = MSG_DOWNLOADFAILURE;
				} else {
					msg.what = MSG_OTHER;
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public int onDownload(int total, int current) {
				Message msg = new Message();
				// total goes in arg1 and current in arg2, and the handler turns them into a
				// percentage.
				msg.what = MSG_DOWNLOADING;
				msg.arg1 = total;
				msg.arg2 = current;
				mHandler.sendMessage(msg);
				return 0;
			}
		};
	}

	/**
	 * 百度影音播放，内核未安装时先安装内核
	 * 
	 * @param url
	 *            播放视频地址
	 */
	public void playVideo(String url, int type) {
		this.mUrl = url;
		// init runs on every call, including the replay after installation.
		BCyberPlayerFactory.init(mActivity);
		if (!isEngineInstalled()) {
			installEngine();
		} else {
			BCyberPlayerFactory.createEngineManager()
					.initCyberPlayerEngine("", "");
			Intent playintent = new Intent(Intent.ACTION_VIEW);
			playintent.putExtra("", false);
			Uri uri = Uri.parse(mUrl);
			playintent.setClassName("com.baidu.cyberplayer.engine",
					"com.baidu.cyberplayer.engine.PlayingActivity");
			playintent.setData(uri);
			mActivity.startActivity(playintent);
		}
	}

	/**
	 * 发起一个播放请求,通过Android原生播放器进行视频播放
	 * 
	 * @param playUrl
	 *            URL既可以是HTTP URL，也可以是本地文件
	 */
	public void playVideo(String playUrl) {
		// Any exception from parsing or starting the activity is caught and dropped, so the caller
		// gets no signal when no app can open the URL.
		try {
			Uri uri = Uri.parse(playUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 判断内核是否已经安装
	 */
	private boolean isEngineInstalled() {
		BEngineManager manager = BCyberPlayerFactory
				.createEngineManager();
		return manager.EngineInstalled();
	}

	/**
	 * 安装内核
	 */
	private void installEngine() {
		// The show-progress message is queued before installAsync, so the handler opens the dialog
		// before it processes any download message.
		Message msg = new Message();
		msg.what = MSG_SHOWPROGRESS;
		mHandler.sendMessage(msg);
		BEngineManager manager = BCyberPlayerFactory.createEngineManager();
		manager.installAsync(mEngineListener);
	}

	private void showMsgDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("");
		builder.setMessage(msg);
		builder.setPositiveButton("", null);
		builder.create().show();
	}
	
	/**
	 * Holds the manager weakly, so a pending message does not keep the manager and its activity
	 * alive; once the manager is collected, messages are ignored.
	 */
	private static class PlayerHandler extends Handler {
		private WeakReference<PlayerManager> mReference;

		public PlayerHandler(PlayerManager manager) {
			this.mReference = new WeakReference<PlayerManager>(manager);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlayerManager manager = mReference.get();
			if (manager != null) {
				if (msg.what == MSG_DOWNLOADING) {
					// Multiplying before dividing keeps the fraction: total 2000 and current 500
					// give 500*100/2000 = 25, while dividing first would give 0 until the download
					// completes.
					manager.progressStatus = msg.arg2 * 100
							/ msg.arg1;
					manager.mActivity.getProgressDialog().setProgress(
							manager.progressStatus);
				} else if (msg.what == MSG_SHOWPROGRESS) {
					manager.mActivity.showDialog(PROGRESS_DIALOG);
				} else if (msg.what == MSG_INSTALLED) {
					// Dismisses the dialog, then replays with the saved URL; this second call runs
					// the install check again before launching.
					manager.mActivity.getProgressDialog().dismiss();
					// 启动播放
					manager.playVideo(manager.mUrl,1);
				} else if (msg.what == MSG_DOWNLOADSUCESS) {
					manager.mActivity.getProgressDialog().dismiss();
					manager.showMsgDialog("");
				} else if (msg.what == MSG_DOWNLOADFAILURE) {
					manager.mActivity.getProgressDialog().dismiss();
					manager.showMsgDialog("");
				} else if (msg.what == MSG_OTHER) {
					manager.mActivity.getProgressDialog().dismiss();
					manager.showMsgDialog("");
				}
			}
		}
			
		}
}
