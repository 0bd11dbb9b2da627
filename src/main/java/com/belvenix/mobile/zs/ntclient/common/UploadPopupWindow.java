/*
 * Same bottom popup using the upload layout, where only the upload-now button reaches the caller's
 * listener.
 */
package com.belvenix.mobile.zs.ntclient.common;

import android.app.Activity;
import android.view.View;

import com.renmeza.mobile.jrwz.R;

/** 底部弹出的确认窗口：立即上传 */
public class UploadPopupWindow extends SelectPicPopupWindow {

	public UploadPopupWindow(Activity context, View.OnClickListener listener) {
		super(context, listener, R.layout.popup_upload, R.id.btn_uploadnow);
	}
}
