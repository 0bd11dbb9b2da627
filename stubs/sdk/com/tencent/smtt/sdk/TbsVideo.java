package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the Tencent X5 video player: hands the video to the system's video player. */
public class TbsVideo {

	/**
	 * Always true; X5's real check can answer false.
	 */
	public static boolean canUseTbsPlayer(Context context) {
		return true;
	}

	public static void openVideo(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
