/*
 * Bound service that downloads an app update package, shows its progress in an ongoing
 * notification, and opens the installer once the file is complete and signed like the running app.
 * A client binds, gets the IDownloader binder and calls start, which reads the URL from
 * preferences and launches DownLoadApkThread. That thread writes the file in 1024-byte chunks and
 * sends each chunk size to DownloadHandler, which adds up progress. The run Runnable redraws the
 * notification every 600 ms until progress reaches 100. Any failure or signature mismatch cancels
 * the notification and kills the process.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.activity.MainActivity;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends Service {

	static final String fileName = "jrwz.apk";
	private static final String upURL = "";
	private Context context;
	private NotificationManager nm;
	private Notification notification;
	/**
	 * Byte offset where writing continues; it grows with each chunk and also sets the start of the
	 * Range header.
	 */
	private long startPosition = 0L;
	private int endPosition;
	/**
	 * Content length read from a separate probe connection; it is -1 when the server reports none.
	 */
	private int totallength;
	/**
	 * Running total of bytes reported to DownloadHandler.
	 */
	protected int intprocess ;
	/**
	 * Last computed percentage, at most 100. It is shown in the notification and checked by run to
	 * decide whether to repost itself.
	 */
	private int text;
	/**
	 * Set by the download thread and read later by the handler to find the finished file.
	 */
	public String savePath;
	/**
	 * Cleared by forceStop so that a pending run stops redrawing.
	 */
	private boolean runStatues = true;
	/**
	 * Each start call creates a new download thread. The URL comes from the UP_URL preference,
	 * with upURL as the fallback.
	 */
	private IBinder mBinder = new IDownloader.Stub() {
		
		@Override
		public void start() throws RemoteException {
			new Thread(new DownLoadApkThread(PreferenceData.getMQString(DownloadService.this,
					"UP_URL", upURL))).start();
		}
	};

	@Override
	public void onCreate() {
	
		// Builds the notification once, so later progress updates only change its RemoteViews: a
		// progress bar out of 100, starting at 0.
		context = this;
		nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification(com.caltedex.simplehall.R.drawable.ic_launcher, "梧州头条下载中",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.uploaderprogress);
		notification.contentView.setProgressBar(
				R.id.uploaderprogress_pb_progressBar, 100, 0, false);
		// The flag is assigned here and auto-cancel is added below with |=, so both flags are
		// kept.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		// Tapping the notification brings MainActivity to the front and clears any activities
		// above it in its task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, // 随便写一个
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击通知自动消失
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

	

	/**
	 * Cancels the notification posted under the id that showNotification uses, stops the redraw
	 * loop, then kills the whole app process, not only this service.
	 */
	private void forceStop() {
		
		nm.cancel(R.string.app_name);
		runStatues = false;
		DownloadHandler.removeCallbacks(run);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Redraws the notification from text and reposts itself every 600 ms until text reaches 100 or
	 * forceStop clears runStatues.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			
			if (runStatues) {
				showNotification();
				if (text < 100) {
					DownloadHandler.postDelayed(run, 6 * 100);
				}
			}
		}
	};

	public Handler DownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int count = 0;
			switch (msg.what) {
			case 1:
				
				// msg.obj is the size of one chunk in bytes. The percentage is the running total
				// divided by totallength minus one: 512 of 1025 bytes gives 512/1024 = 0.5, so 50.
				int compleSize = (Integer) msg.obj;
				intprocess+=compleSize;
				float result = (float) intprocess / (totallength - 1);
				count = (int) (result * 100);
				text = count;
				// At 100 or more, the bar is pinned to 100 and drawn at once, and then the file is
				// checked before install.
				if (count >= 100) {
					text = 100;
					notification.contentView.setProgressBar(
							R.id.uploaderprogress_pb_progressBar, 100, text, false);
					notification.contentView.setTextViewText(
							R.id.uploaderprogress_tv_resultView, text + "%");
					showNotification();
					String apkFile = savePath + fileName;
					// The archive must carry exactly the same set of signatures as this app;
					// otherwise the process is stopped without opening the installer.
					if (!hasSameSignature(apkFile)) {
						// 下载失败
						forceStop();
						break;
					}
					// Opens the system package installer on the file through a file URI. NEW_TASK
					// is required because the activity is started from a service context.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + apkFile),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
					forceStop();
				}
				break;
			// Sent by the download thread on any exception.
			case 100201:
				// 下载失败
				forceStop();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 
	 * @Description 下载更新文件类
	 * @ClassName DownLoadApkThread
	 */
	public class DownLoadApkThread extends Thread {

		private String urlStr;

		public DownLoadApkThread(String urlStr) {
			
			Log.e("updater", urlStr);
			this.urlStr = urlStr;
		}

		@Override
		public void run() {

			super.run();
			try {
				// Opens two connections to the same URL. connl only reads the length, asking for
				// identity encoding so the length is that of the raw file; conn fetches the bytes.
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				HttpURLConnection connl = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(6 * 1000);
				connl.setRequestProperty(
						"Accept-Encoding", "identity");
				totallength = connl.getContentLength();
				connl.disconnect();

				// The redraw loop starts only when the length is known.
				if (totallength != -1) {
					DownloadHandler.post(run);
				}

				savePath = Tools.getSavePath(context) + "/jrwz/updata/";

				File file = new File(savePath);
				if (!file.exists()) {
					new File(savePath).mkdirs();
				}
				File f = new File(savePath + "/" + fileName);
				// The file is opened in rwd mode, so content is written through to the device, and
				// it is sized to totallength before writing starts at startPosition. A length of
				// -1 makes setLength throw, which ends in message 100201.
				RandomAccessFile af = new RandomAccessFile(f, "rwd");
				af.setLength(totallength);
				af.seek(startPosition);

				endPosition = totallength - 1;
				// Requests the bytes from startPosition to the last byte; with startPosition 0 and
				// 1000 bytes this is bytes=0-999.
				conn.setRequestProperty("Range", "bytes=" + startPosition
						+ "-" + endPosition);
				conn.setRequestProperty("Connection", "Keep-Alive");
				InputStream is = conn.getInputStream();
				byte[] b = new byte[1024];
				int size;

				// Each chunk is written at the current file position and its size is sent as
				// message 1; the handler, not this thread, turns the sizes into progress.
				while (((size = is.read(b, 0, 1024)) != -1)) {

					af.write(b, 0, size);
					startPosition = startPosition + size;
					Message msg = new Message();
					msg.obj = size;
					msg.what = 1;
					DownloadHandler.sendMessage(msg);
					
				}
				conn.disconnect();
				is.close();
				af.close();

			} catch (Exception e) {
				// Any exception, from URL parsing to file I/O, becomes message 100201, which stops
				// the process.
				DownloadHandler.sendEmptyMessage(100201);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Compares the downloaded archive's signatures with the installed app's as sets, so order does
	 * not matter. Missing archive info, no signatures, or any exception returns false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || own.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @Description 下载进度通知栏
	 */
	public void showNotification() {
		
		// Falls back to an empty intent only if contentIntent is unset; onCreate sets one.
		if (notification.contentIntent == null) {
			Intent intent = new Intent();
			notification.contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, // 随便写一个
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notification.contentView.setProgressBar(
				R.id.uploaderprogress_pb_progressBar, 100, text, false);
		notification.contentView.setTextViewText(
				R.id.uploaderprogress_tv_resultView, text + "%");
		// Posts under the same id that forceStop cancels, so each call replaces the previous
		// notification.
		nm.notify(R.string.app_name, notification);
		
	}
}
