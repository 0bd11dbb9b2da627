/*
 * Single shared coordinator for game downloads, keyed by game id. startDownload creates a
 * DownloadThread and keeps it in a map; the thread reports progress back through info, which
 * either forwards it to the registered GameListUI or, when no UI is registered, updates the game's
 * rate and posts a completion notification. mergeDownloadData carries live progress onto freshly
 * loaded GameData objects and swaps them into the running threads, and showNetError forwards a
 * failure message to whichever hall activity registered.
 */
package com.caltedex.simplehall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.GameHallApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.app.util.LogUtil;

public class DownloadManager {

	public static final String TAG = DownloadManager.class.getSimpleName();

	/**
	 * Created eagerly, so every caller shares the same map and the same registered UI.
	 */
	private static DownloadManager instance = new DownloadManager();

	private GameHelper.GameListUI gameListUI;

	/**
	 * Entries are added by startDownload and removed only by stopDownload; info,
	 * checkDownloadStatus and getSaveFile all do nothing or depend on an entry still being
	 * present.
	 */
	private HashMap<Integer, DownloadThread> downloadThreadMap = new HashMap<Integer, DownloadThread>();

	/**
	 * Offset added to the game id to form the notification id, e.g. game 7 gets notification 107,
	 * so each game has its own notification and a repeat replaces it.
	 */
	private int GAME_NOTICE_BASE = 100;

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public void startDownload(GameData _gameData) {
		DownloadThread downloadThread = downloadThreadMap.get(_gameData.id);
		// Any thread already stored for this id is replaced in the map, so later progress lookups
		// for the id reach the new thread.
		downloadThread = new DownloadThread(_gameData);
		downloadThreadMap.put(_gameData.id, downloadThread);
		downloadThread.start();
	}

	/**
	 * Removing the entry only stops progress handling for the id; the thread's loop stops reading
	 * only when its gameData.downloading flag is false.
	 */
	public void stopDownload(int id) {
		DownloadThread downloadThread = downloadThreadMap.get(id);

		if (downloadThread != null) {
			downloadThreadMap.remove(id);
		} else {
			LogUtil.d(TAG, "stopDownload null id " + id);
		}
	}

	public File getSaveFile(int id) {
		DownloadThread downloadThread = downloadThreadMap.get(id);
		// Requires a map entry for the id; info reaches this only after confirming one exists.
		return downloadThread.getSaveFile();
	}

	// 保存下载信息
	public void info(int id, int downloadRate) {
		DownloadThread downloadThread = downloadThreadMap.get(id);
		if (downloadThread != null) {
			GameData currentGameData = downloadThread.gameData;
			// isGameDownloadUI always returns true, so the else branch runs only when no UI has
			// been registered.
			if (isGameDownloadUI() && gameListUI != null) {
				try {
					gameListUI.receiveDownloadInfo(id, downloadRate);
				} catch (Exception e) {
					LogUtil.w(TAG, " gameListUI.receiveDownloadInfo " + e);
				}
			} else {
				LogUtil.d(TAG, " download info  " + downloadRate);
				// Cancellation reports of -5 fall below this threshold, so only a completed
				// download leads to the notification.
				if (downloadRate >= 100) {
					// 检查下载结束
					checkDownloadStatus(id, downloadRate);

					showDownloadFinishNotification(currentGameData);
				}
			}
		}
	}

	public void checkDownloadStatus(int id, int downloadRate) {
		DownloadThread downloadThread = downloadThreadMap.get(id);
		if (downloadThread != null) {
			GameData currentGameData = downloadThread.gameData;
			// Clamps the reported value, e.g. 100 gives rate 100 and stops downloading, -5 gives
			// rate 0 and stops downloading, and 42 sets rate 42 while leaving downloading
			// unchanged.
			if (downloadRate >= 100) {
				currentGameData.rate = 100;
				currentGameData.downloading = false;
			} else if (downloadRate < 0) {
				currentGameData.rate = 0;
				currentGameData.downloading = false;
			} else {
				currentGameData.rate = downloadRate;
			}
		}
	}

	private boolean isGameDownloadUI() {
		return true;
	}

	// 显示下载完成的通知
	private void showDownloadFinishNotification(GameData gameData) {

		File saveFile = getSaveFile(gameData.id);
		Context context = GameHallApplication.instance.application;
		if (context == null) {
			LogUtil.d(TAG, " showDownloadFinishNotification context == null ");
			return;
		}
		// The notification opens the saved file as an Android package so that tapping it starts
		// installation.
		Uri uri = Uri.fromFile(saveFile);
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent updatePendingIntent = PendingIntent.getActivity(context,
				0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification updateNotification = new Notification();
		updateNotification.defaults = Notification.DEFAULT_SOUND;
		Vibrator tempVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		tempVibrator.vibrate(130);
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = gameData.text
				+ context.getString(R.string.notification_game_download_finished);
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo(context, gameData.text
				+ context.getString(R.string.notification_game_install_tips),
				"", updatePendingIntent);
		NotificationManager updateNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int notice_id = GAME_NOTICE_BASE + gameData.id;
		updateNotificationMgr.notify(notice_id, updateNotification);
	}

	// 注册下载事件通知接口
	public void registerDownloadHandler(GameHelper.GameListUI downloadHandlerPara) {
		gameListUI = downloadHandlerPara;
	}

	/**
	 * Run after a refreshed game list arrives, so the new objects show current progress.
	 */
	public void mergeDownloadData(List<GameData> gameListDataList) {

		for (GameData gameListData : gameListDataList) {
			// 正在下载的数据复制到新的数据
			DownloadThread downloadThread = downloadThreadMap.get(gameListData.id);
			if (downloadThread != null) {
				if (canDownload(gameListData)) {
					LogUtil.d(TAG, "mergeDownloadData  " + gameListData.id
							+ " " + downloadThread.gameData.rate);
					gameListData.rate = downloadThread.gameData.rate;
					gameListData.downloading = downloadThread.gameData.downloading;
				} else {
					// 不可下载的状态, 清除下载状态
					LogUtil.d(TAG, " clear download status ");
					gameListData.rate = 0;
					gameListData.downloading = false;
				}
				// Pointing the thread at the new object matters because the thread's read loop
				// checks gameData.downloading on each chunk; when the branch above clears the
				// flag, the running download stops on its next read.
				downloadThread.gameData = gameListData;
			}
		}
	}

	private boolean canDownload(GameData gameListData) {
		int status = gameListData.status;
		return status == GameHelper.UNINSTALL || status == GameHelper.UPGRADE;
	}

	public void showNetError() {
		// Only these two activity types receive the error; any other registered UI, or none, gets
		// nothing.
		if(gameListUI instanceof OldSimpleHallActivity){
			OldSimpleHallActivity simpleHallActivity = (OldSimpleHallActivity)gameListUI;
			simpleHallActivity.downloadHandler.sendEmptyMessage(OldSimpleHallActivity.backGroundError);
		}else if(gameListUI instanceof SimpleHallActivity){
			((SimpleHallActivity)gameListUI).downloadHandler.sendEmptyMessage(SimpleHallActivity.backGroundError);
		}
	}

}
