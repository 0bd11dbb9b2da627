package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the Tencent X5 browser SDK: there is no X5 core, pages run in the system WebView. */
public class QbSdk {

	public interface PreInitCallback {
		void onViewInitFinished();

		void onCoreInitFinished();
	}

	private static boolean inited;

	public static boolean isTbsCoreInited() {
		return inited;
	}

	/** Nothing to load: reports both steps finished at once. */
	public static void preInit(Context context, PreInitCallback callback) {
		inited = true;
		callback.onCoreInitFinished();
		callback.onViewInitFinished();
	}
}
