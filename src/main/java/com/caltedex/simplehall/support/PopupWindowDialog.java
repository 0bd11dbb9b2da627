/*
 * Shows one non-touchable popup holding a text view, placed on a parent with a gravity and shifted
 * down by a third of the screen height. The popup is held in a single static field. Every show
 * call overwrites that field, so cancel and isShowing only act on the most recent popup. The
 * layout-id overloads inflate a layout just to use it as the anchor. The View overloads anchor to
 * an existing view and can tint the text. All overloads cast the context to Activity.
 */
package com.caltedex.simplehall.support;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltedex.simplehall.R;

import org.app.util.Tools;

public class PopupWindowDialog {

	/**
	 * Shared by every show overload, cancel and isShowing.
	 */
	private static PopupWindow mPopupWindow;

	public static void show(int layid, Context mContext, int location, String str) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This view serves only as the anchor passed to showAtLocation.
			View parent = mLayoutInflater.inflate(layid,null);

			View view = mLayoutInflater.inflate(R.layout.popup_refresh, null);
			((TextView) view.findViewById(R.id.load_text)).setText(str);

			// This is the y offset, for example 640 pixels on a 1920-pixel-high screen.
			int h = Tools.getScreenHeight((Activity) mContext) / 3;
			mPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			// A non-touchable popup lets touches pass through to the window beneath it.
			mPopupWindow.setTouchable(false);
			mPopupWindow.showAtLocation(parent, location, 0, h);
	}

	public static void show(int layid, Context mContext, String str) {
		show(layid, mContext,Gravity.CENTER, str);
	}
	public static void show(int layid, Context mContext) {
		// Uses the default waiting text, centred.
		show(layid, mContext,Gravity.CENTER, mContext.getString(R.string.dialog_please_waiting));
	}

	public static void cancel() {
		if (mPopupWindow != null) {
			if(mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			// The field is cleared even if the popup was already dismissed, so isShowing returns
			// false and a second cancel does nothing.
			mPopupWindow = null;
		}
	}
	
	public static void show(View parent, Context mContext) {
		show(parent, mContext,Gravity.CENTER, mContext.getString(R.string.dialog_please_waiting),0);
	}
	
	public static void show(View parent, Context mContext,int location, String str) {
		show(parent, mContext, location, str, 0);
	}
	   
	public static void show(View parent, Context mContext,int location, String str,int textcolor) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = mLayoutInflater.inflate(R.layout.popup_refresh, null);

			int h = Tools.getScreenHeight((Activity) mContext) / 3;

			TextView text = (TextView) view.findViewById(R.id.load_text);
			// A value of 0 keeps the layout's own text colour, so fully transparent black can
			// never be chosen.
			if (textcolor != 0) {
				text.setTextColor(textcolor);
			}
			text.setText(str);
			mPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			 mPopupWindow.setTouchable(false);
			mPopupWindow.showAtLocation(parent, location, 0, h);
	}
	/**
	 *  判断窗口是否在显示
	 *  
	 *  */
	public static boolean isShowing() {
	  // The null check covers the case where show has never been called, or cancel has run.
	  return mPopupWindow != null &&  mPopupWindow.isShowing();	
	}

}
