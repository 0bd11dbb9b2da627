/*
 * Thread that downloads one game's file over HTTP GET into the update folder, naming the file
 * after the last path segment of its URL. While reading, it reports rising percentages to
 * DownloadManager.info. At the end it sends 100 if gameData.downloading stayed true, or -5 if the
 * download was cancelled or failed. The caller must set gameData.downloading to true before start,
 * because the read loop runs only while that flag holds.
 */
package com.caltedex.simplehall;

import com.caltedex.simplehall.model.Constant;
import com.caltedex.simplehall.model.GameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.app.util.LogUtil;

public class DownloadThread extends Thread {

	public static final String TAG = DownloadThread.class.getSimpleName();
	public GameData gameData;
	private File saveFile;

	public DownloadThread(GameData _gameData) {
		gameData = _gameData;
	}

	@Override
	public void run() {
		downloadFile();
		super.run();
	}

	private void downloadFile() {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		String downloadURL = gameData.downloadURL;
		int id = gameData.id;
		LogUtil.d(TAG, "downloadFile downloadURL " + downloadURL + " id "
				+ id);

		if (downloadURL == null || downloadURL.equals("")) {
			LogUtil.e(TAG, "the new version download url is null or blank.");
			return;
		}

		try {
			url = new URL(downloadURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);

			int totalSize = conn.getContentLength();
			long downloadSize = 0;
			is = conn.getInputStream();
			byte[] readBuf = new byte[1024];
			int read_size = 0;
			int lastUpdatePecent = 0;

			String fileName = getFileFromURL(downloadURL);
			saveFile = new File(Constant.PATH_UPDATE + "/" + fileName);
			if (saveFile.exists()) {
				saveFile.delete();
			}
			fos = new FileOutputStream(saveFile);
			// gameData is read again on each pass, so an object swapped in by mergeDownloadData,
			// or a flag cleared elsewhere, ends the loop after the current chunk.
			while ((read_size = is.read(readBuf)) > 0 && gameData.downloading) {
				fos.write(readBuf, 0, read_size);
				downloadSize = downloadSize + read_size;
				// 下载区间 0 - 100
				int updatePecent = (int) (downloadSize * 100 / totalSize) - 1;
				if (lastUpdatePecent == 0 || updatePecent > lastUpdatePecent) {
					// The reported value rises by at most one per chunk, starting at 1 on the
					// first read, so reports can trail the real percentage.
					lastUpdatePecent = lastUpdatePecent + 1;
					// 调用callback方法
					DownloadManager.getInstance().info(id, lastUpdatePecent);
				}
			}

			if (gameData.downloading) {
				DownloadManager.getInstance().info(id, 100);// 下载完成
			} else {
				LogUtil.d(TAG, " downloading false ");
				DownloadManager.getInstance().info(id, -5);// 下载取消
			}

			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			DownloadManager.getInstance().showNetError();
			// -5 is sent only if the download was still active; a cancelled one has already
			// stopped.
			if (gameData.downloading) {
				DownloadManager.getInstance().info(id, -5);
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		LogUtil.d(TAG, "downloadFile complete  id " + id);
	}

	/**
	 * 从下载连接中解析出文件名
	 */
	private static String getFileFromURL(String newDownloadURL) {
		// For a URL ending in "files/game.apk" this gives "game.apk"; a URL without a slash gives
		// index -1, so the whole string is used.
		int lastNameCutIndex = newDownloadURL.lastIndexOf("/");
		return newDownloadURL.substring(lastNameCutIndex + 1,
				newDownloadURL.length());
	}

	public File getSaveFile() {
		return saveFile;
	}

}
