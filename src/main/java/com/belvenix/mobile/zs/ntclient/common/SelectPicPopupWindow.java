/*
 * Bottom popup offering photo choices. It inflates a layout, wires each listed button id to the
 * caller's listener, and makes the cancel button dismiss the popup. The protected constructor lets
 * subclasses supply their own layout and button ids.
 */
package com.belvenix.mobile.zs.ntclient.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renmeza.mobile.jrwz.R;

/** 底部弹出的选择窗口：拍照或从相册选择；选项交给listener，取消则关闭 */
public class SelectPicPopupWindow {

	private final PopupWindow mWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener listener) {
		this(context, listener, R.layout.popup_pic, R.id.btn_take_photo, R.id.btn_pick_photo);
	}

	protected SelectPicPopupWindow(Activity context, View.OnClickListener listener, int layout, int... buttons) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		// Full width, content height, and focusable through the last argument.
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Every listed id, and btn_cancel as well, must exist in the layout, or findViewById
		// returns null and the wiring throws.
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(listener);
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
