/*
 * Checks once per service start for a newer app version, notifies the user, and downloads and
 * verifies the package on request. onCreate starts a worker thread whose run loop polls static
 * flags every sleep_time milliseconds. That loop requests version info through ServiceHttpHelper,
 * which reports back to doHttpResponse, and it performs downloads on the same thread. Public
 * static methods set do_download or download_cancel, and the loop turns the finished state into a
 * success or failure notification. All notifications share notice_id, so each one replaces the
 * last.
 */
package com.caltedex.simplehall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

import com.caltedex.simplehall.R;
import com.caltedex.simplehall.UpdateDialogActivity;
import com.caltedex.simplehall.model.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.app.util.LogUtil;
import org.app.util.SharedPrefsUtil;
import org.app.util.VersionUtils;

public class VersionService extends Service implements Runnable , ServiceHttpInterface{
	protected static final String TAG = "VersionService";


	/**
	 * Keeps the worker loop alive; onDestroy clears it, so run exits after its current pass.
	 */
	public static boolean isrun = true;
	//是否需要检查更新
	public static boolean is_check_new_version = true;

	/**
	 * Set to the running service in onCreate. The static download, notification and signature
	 * helpers use it, so they need the service to have been created first.
	 */
	protected static Context mContext = null;
	protected static NotificationManager notificationManager = null;
	// 版本更新 notification 的 id
	private final static int notice_id = 11;

	/**
	 * Pause between loop passes, so a flag set from outside is picked up within about one second.
	 */
	protected long  sleep_time = 1000l;
	//是否下载
	private static boolean do_download = false;
	//是否正在下载
	private static boolean download_ing = false;
	//是否下载完成
	private static boolean download_finished = false;
	//新版本是否下载完成，成功或失败
	private static boolean download_success = false;
	/**
	 * Set when the user cancels. The download loop then stops writing, and run skips the result
	 * notification and clears this flag.
	 */
	private static boolean download_cancel = false;
	//是否已经通知更新
	protected static boolean is_notified = false;

	public static String newDownloadURL = null;
	public static File newVersionFile = null;
	
	/**
	 * converPositionIfRemoveUpdate returns its argument unchanged; for example, 3 stays 3.
	 */
	public static class RemoveUpdateUtil{
		public static final boolean REMOVE_UPDATE = false;
		public static final int UPDATE_INDEX = 2;

		public static int converPositionIfRemoveUpdate(int position){
			return position;
		}
	}

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "onCreate");
		LogUtil.d(TAG, "onCreate 222");
		super.onCreate();
		// Resets state so a newly created service loops again and may show the update notice
		// again. The worker thread starts only after mContext and notificationManager are set.
		isrun = true;
		is_notified = false;
		mContext = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new Thread(this).start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy---------Service is closed ! ");
		super.onDestroy();
		// Stopping the loop and re-arming is_check_new_version means the next service start does a
		// fresh version check. cancelAll removes any update or download notification.
		isrun = false;
		is_notified = false;
		is_check_new_version = true;
		notificationManager.cancelAll();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Each pass handles three things in order: a pending version check, then a pending download
	 * (which blocks this thread until it ends), then a finished download. downloadNewVersion sets
	 * download_finished before returning, so its result notification is shown in the same pass.
	 */
	public void run() {
		while (isrun) {
			try {
				if(is_check_new_version){
					// Cleared before the request, so the check runs once per service start even if
					// it fails.
					is_check_new_version = false;
					LogUtil.d(TAG, "start to request new version info......");
					this.sendVersionUpdateRequest();
				}
				if(do_download){
					do_download = false;
					// Shows 0% before the download begins. download_ing must be true before
					// downloadNewVersion runs, because its loop writes only while that flag is
					// set.
					showDownloadingNotification(0);
					download_ing = true;
					downloadNewVersion();
				}
				if(download_finished){
					// A cancelled download gets no result notification, and the cancel flag is
					// cleared so the next download can write again.
					if(!download_cancel){
						if(download_success){
							showDownloadFinishNotification();
						}else{
							//下载失败
							showDownloadFailNotification();
						}
					}else{
						download_cancel=false;
					}
					download_finished = false;
					download_success = false;
				}
				Thread.sleep(sleep_time);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects the argument order from ServiceHttpHelper.sendVersionRequest: o[1] request ID, o[2]
	 * version code, o[3] download URL, o[5] update info. For request 0 with a newer code, it
	 * stores the URL and notifies at most once per service run. Otherwise the service stops
	 * itself, which ends the loop through onDestroy. Example: installed 5 and reported 6 gives a
	 * notification, while a reported -1 (missing code) stops the service.
	 */
	public void doHttpResponse(Object... o ) {
		final int cur_version_code = VersionUtils.getVersionCode(this); 
		int new_version_code = 0;
		if(o[2] != null){
			new_version_code = Integer.parseInt(o[2].toString());
		}
		LogUtil.d(TAG, "old version info: ---cur_version_code=" + cur_version_code);
		LogUtil.d(TAG, "new version info:---new_version_code= " + new_version_code);	
		int requestID = -1;
		final String newVersionInfo = o[5].toString();
		if(o[1].toString() != null && !o[1].toString().equals("")){
			requestID = Integer.parseInt(o[1].toString());
		}
		switch (requestID) {
		case 0:
			if(new_version_code > cur_version_code){
				newDownloadURL = o[3].toString();
				if(!is_notified){
					showNotification(getResources().getString(R.string.notification_tickerText_version), 
							getResources().getString(R.string.notification_contentTitle_version), 
							getResources().getString(R.string.notification_contentText_version), newVersionInfo);
					is_notified = true;
				}
			}else{
				this.stopService(new Intent(this , VersionService.class));
			}
			break;
		default:
			break;
		}
	}
	
	private void showNotification(String tickerText  , String contentTitle , String contentText, String newVersionInfo) {
		// FLAG_AUTO_CANCEL removes the notice when it is tapped. The tap opens
		// UpdateDialogActivity with dialog_type 1 and the info text.
		Notification notification = new Notification(R.drawable.icon , tickerText , System.currentTimeMillis());
		playSound(notification);
		doVibrator();
		Intent intent = new Intent(this , UpdateDialogActivity.class);
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // flag 用于判断由哪个按钮进入对话框
        intent.putExtra("dialog_type", 1);
        intent.putExtra("newVersionInfo", newVersionInfo);
		// Request code 0 with FLAG_UPDATE_CURRENT makes the update, downloading and failure
		// intents to UpdateDialogActivity share one PendingIntent. Its extras are replaced by the
		// latest post, so dialog_type matches the last notification shown.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 给 notification 设置内容
		notification.setLatestEventInfo(this, contentTitle , contentText , contentIntent);
		// 向 NotificationManager 发送 notification
		// 使用 notice_id，界面中只保留这一条 notification 信息 
		notificationManager.notify(notice_id, notification);
	}
	
	//通知下载完成，提示安装
	private void showDownloadFinishNotification(){
		// Tapping opens newVersionFile with the package-archive MIME type, which starts the system
		// installer.
		Uri uri = Uri.fromFile(newVersionFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
		PendingIntent updatePendingIntent = PendingIntent.getActivity(mContext, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification updateNotification = new Notification();
		playSound(updateNotification);
		doVibrator();
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = getResources().getString(R.string.notification_new_version_download_finished);
        updateNotification.flags = updateNotification.flags | Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo( mContext, getResources().getString(R.string.notification_new_version_install_tips),"", updatePendingIntent);
		notificationManager.notify(notice_id, updateNotification);
	}
	
	//通知下载进度
	private static void showDownloadingNotification(final int downloadCount){
		// Static so downloadNewVersion can post progress. It has no sound, vibration or
		// auto-cancel, so it stays until the next post under notice_id replaces it.
		Notification notification = new Notification(
				R.drawable.icon,
				mContext.getResources().getString(
						R.string.notification_new_version_downloading),
				java.lang.System.currentTimeMillis());
		Intent intent = new Intent(mContext , UpdateDialogActivity.class);
		// flag 用于判断由哪个按钮进入对话框
		intent.putExtra("dialog_type", 2);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext,
				mContext.getResources().getString(R.string.notification_new_version_download_percent)
						+ downloadCount + "%",
				"",
				contentIntent);
		notificationManager.notify(notice_id,
				notification);
	}
	
	//通知下载失败
	private void showDownloadFailNotification(){
		// Tapping this failure notice opens UpdateDialogActivity with dialog_type 3.
		Notification notification = new Notification(
				R.drawable.icon,
				getResources().getString(
						R.string.notification_new_version_download_fail),
						java.lang.System.currentTimeMillis());
		playSound(notification);
		doVibrator();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this , UpdateDialogActivity.class);
		// flag 用于判断由哪个按钮进入对话框
		intent.putExtra("dialog_type", 3);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 给 notification 设置内容
		notification.setLatestEventInfo(
				this,
				getResources().getString(
						R.string.notification_new_version_download_fail_retry),
				"",
				contentIntent);
		// 向 NotificationManager 发送 notification
		// 使用 notice_id，界面中只保留这一条 notification 信息 
		notificationManager.notify(notice_id,notification);
	}

	private void sendVersionUpdateRequest(){
		String version_update_url = "http://downloads.example/downloads/hall/yichang/version.html";
		// Request ID 0 is the only ID doHttpResponse acts on.
		ServiceHttpHelper.sendVersionRequest(this , version_update_url , 0);
	}

	//震动提示
	private void doVibrator(){
		// Vibrates for 130 ms only when the stored vibrate preference is on.
		if(SharedPrefsUtil.isNoticeStateOpen(this , "com.caltedex.gamehall.notice_vibrate_state")){
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(130);
		}
	}

	//声音提示
	private void playSound(Notification notification){
		// Sets the default sound only when the sound preference is on; otherwise the defaults are
		// left as they are.
		if(SharedPrefsUtil.isNoticeStateOpen(this , "com.caltedex.gamehall.notice_sound_state")){
			notification.defaults = Notification.DEFAULT_SOUND;   //调用系统自带声音
		}
	}

	/***
	 * 开始下载文件
	 */
	public static void startDownloadNewVersion(){
		do_download = true;
	}

	/***
	 * 重新开始下载
	 */
	public static void restartDownloadNewVersion(){
		// Clears the finished and cancelled state and deletes any earlier file, so the next loop
		// pass downloads afresh.
		do_download = true;
		download_finished = false;
		download_cancel = false;		
		if(newVersionFile != null){
			newVersionFile.delete();
		}
		startDownloadNewVersion();
	}
	
	/***
	 * 取消下载文件
	 */
	public static void cancelDownloadNewVersion(){
		// Once a download has finished there is nothing to cancel, so the call does nothing.
		// Before that, it marks the cancel and removes the progress notification.
		if(!download_finished){
			download_cancel = true;
			//清除提示下载通知
			notificationManager.cancel(notice_id);
		}
	}

	/***
	 * 检测是否已经通知过新版本
	 * @return	true	已通知
	 * 			false	未通知过
	 */
	public static boolean isCheckAndNotificatedNewVersion(){
		return is_notified;
	}

	/***
	 * 开始下载文件
	 * @param download_url 下载地址
	 */
	public static void doDownloadNewVersion(final String download_url){
		// Only records the URL and requests the download; the worker thread performs it on its
		// next pass.
		newDownloadURL = download_url;
		do_download = true;
	}


	/***
	 *是否正在下载
	 */
	public static boolean isDownloading(){
		return download_ing;
	}

	/***
	 * 下载新版本
	 * @return 是否下载完成
	 */
	public static boolean downloadNewVersion(){
		// Downloads newDownloadURL into Constant.PATH_UPDATE/simpleHall.apk, replacing any
		// existing file, and keeps the file only if hasSameSignature passes. Returns true when
		// bytes were written and kept. The empty-URL, normal and exception paths all set
		// download_ing false and download_finished true for the run loop.
		String temp_url = newDownloadURL;
        HttpURLConnection urlConn = null;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        long downloadTotalSize = 0;
        try {
        	if(temp_url == null || temp_url.equals("")){
        		LogUtil.e(TAG, "the new version download url is null or blank.");
        		download_ing = false;
        		download_finished = true;
        		return false;
        	}
            URL url = new URL(temp_url);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setDoInput(true);
            // The connect timeout is 10 s and the read timeout 20 s; exceeding either throws into
            // the catch below, which records a failed download.
            urlConn.setConnectTimeout(10*1000);
            urlConn.setReadTimeout(20*1000);
            // This is -1 when the server sends no length; the ratio below is then negative and
            // progress stays at the first 5%.
            int updateTotalSize = urlConn.getContentLength();

            inStream = urlConn.getInputStream();
            byte [] readBuf = new byte[1024];

        	newVersionFile = new File(Constant.PATH_UPDATE + "/simpleHall.apk");
        	//删除已存在的文件
        	if(newVersionFile.exists()){
        		newVersionFile.delete();
        	}

        	outStream = new FileOutputStream(newVersionFile);

	        int read_size = 0;
	        int percent = 0;
	        // After a cancel, the stream is still read to the end, but nothing more is written or
	        // counted.
	        while ((read_size = inStream.read(readBuf)) > 0) {
	        	//取消后继续读取，但不再写入文件
	        	if(download_ing && !download_cancel){
		        	outStream.write(readBuf , 0 , read_size);
		        	downloadTotalSize += read_size;
			        // The first written chunk shows 5%. After that, percent rises by 5 once the
			        // real ratio exceeds it by more than 5. Example: with a 1000-byte total, 110
			        // bytes read gives 11, and 11 - 5 = 6 > 5, so percent becomes 10.
			        if(percent == 0 || ((int)((downloadTotalSize * 100) / updateTotalSize)) - 5 > percent){
		        		percent+=5;
			        	showDownloadingNotification(percent);
		        	}
	        	}
	        }
	        outStream.flush();
	        outStream.close();
	        // A package whose name or signatures differ from the installed app is deleted and
	        // counted as zero bytes, so the result is a failure.
	        if(downloadTotalSize > 0 && !hasSameSignature(newVersionFile)){
	        	LogUtil.e(TAG, "the downloaded package is not signed like the installed application.");
	        	newVersionFile.delete();
	        	downloadTotalSize = 0;
	        }
	        if(downloadTotalSize > 0){
	        	download_success = true;
	        }else{
	        	download_success = false;
	        }
        	download_ing = false;
        	download_finished = true;
        } catch (Exception e) {
        	// Any exception counts as a failure, even if bytes were already written.
        	downloadTotalSize = 0;
        	download_ing = false;
        	download_finished = true;
            e.printStackTrace();
        } finally{
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (downloadTotalSize > 0);
	}

	/**
	 * True only if the archive parses, carries signatures, has this app's package name and has a
	 * signature array equal to the installed package's; any error gives false.
	 */
	private static boolean hasSameSignature(File apk){
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}



}
