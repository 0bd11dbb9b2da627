/*
 * Same bottom popup built from the video layout, with take-video and pick-video buttons sent to
 * the caller's listener.
 */
package com.belvenix.mobile.zs.ntclient.common;

import android.app.Activity;
import android.view.View;

import com.renmeza.mobile.jrwz.R;

/** 底部弹出的选择窗口：录像或选择视频 */
public class SelectVideoPopupWindow extends SelectPicPopupWindow {

	public SelectVideoPopupWindow(Activity context, View.OnClickListener listener) {
		super(context, listener, R.layout.popup_video, R.id.btn_take_video, R.id.btn_pick_video);
	}
}
