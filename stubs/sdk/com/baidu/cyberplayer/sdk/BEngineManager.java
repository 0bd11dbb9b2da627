package com.baidu.cyberplayer.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Baidu CyberPlayer engine manager. The engine is a separate app; this checks
 * whether it is installed. It cannot be downloaded here, so an install reports a failed download.
 */
public class BEngineManager {

	public static final String ENGINE_PACKAGE = "com.baidu.cyberplayer.engine";
	public static final int RET_DOWNLOAD_FAILED = 5;

	public interface OnEngineListener {
		boolean onPrepare();

		int onPreInstall();

		void onInstalled(int result);

		int onDownload(int total, int current);
	}

	private final Context context;

	BEngineManager(Context context) {
		this.context = context;
	}

	public boolean EngineInstalled() {
		try {
			context.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void installAsync(final OnEngineListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (!listener.onPrepare()) {
					return;
				}
				listener.onPreInstall();
				listener.onInstalled(EngineInstalled() ? 0 : RET_DOWNLOAD_FAILED);
			}
		}.start();
	}

	/** The engine's access keys; the stand-in has no engine to hand them to. */
	public void initCyberPlayerEngine(String accessKey, String secretKey) {
	}
}
