/*
 * Static helpers that show the app's prompt dialogs and short toasts, and hand audio or video to
 * another app for playback. Each dialog helper builds a plain AlertDialog and wraps it in a
 * MyAlertDialog view carrying the title, message, button labels and the caller's listener. It then
 * shows the AlertDialog, swaps that view in as its content and returns the dialog so the caller
 * can dismiss it. Button presses go only to the listener passed in; the helpers add no handling of
 * their own.
 */
package com.belvenix.mobile.zs.ntclient.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog.OnMyAlertDialogButtonClickedListener;
import com.renmeza.mobile.jrwz.R;

/**
 * 功能：一些UI通用处理工具类
 */
public class ModelUtils {
	/** 没有网络时弹出的提示窗口 */
	public static Dialog showNoNetDialog( Context context, OnMyAlertDialogButtonClickedListener listener )
	{
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		dlg.setMessage(R.string.no_net_make_sure_the_connect_success_);
		dlg.setButtons(context.getString(R.string.confirm));
		dlg.setOnButtonClickedListener(listener);
		// Unlike the other dialogs, neither the back key nor a tap outside closes this one, so its
		// single confirm button is the only way to respond.
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.show();
		// The custom view is set only after show(), because AlertDialog installs its own layout
		// when first shown and would replace content set earlier.
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}
	public static Dialog showExitDialog( Context context, OnMyAlertDialogButtonClickedListener listener )
	{
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		// The message is the sure_to_exit text, then the app name, then "?", joined with no
		// spaces.
		dlg.setMessage(context.getString(R.string.sure_to_exit) + context.getString(R.string.app_name)+"?");
		// Two labels, confirm then cancel, are joined by a comma into the single string that
		// setButtons takes.
		dlg.setButtons(context.getString(R.string.confirm)+","+context.getString(R.string.cancel));
		dlg.setOnButtonClickedListener(listener);
		ad.show();
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}
	
	public static Dialog showDownDialog( Context context, OnMyAlertDialogButtonClickedListener listener )
	{
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		dlg.setMessage(R.string.current_need_down_whether_down_);
		dlg.setButtons(context.getString(R.string.confirm)+","+context.getString(R.string.cancel));
		dlg.setOnButtonClickedListener(listener);
		ad.show();
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}
	
	public static Dialog showDownlowdDialog( Context context, OnMyAlertDialogButtonClickedListener listener )
	{
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		dlg.setMessage("发现新版本，立即升级？");
		dlg.setButtons(context.getString(R.string.confirm)+","+context.getString(R.string.cancel));
		dlg.setOnButtonClickedListener(listener);
		ad.show();
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}
	
	
	public static void playAudio( Context context, String filePath )
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://"+filePath);
		i.setDataAndType(uri,"audio/*");
		// Throws ActivityNotFoundException when no installed app handles the intent; no new-task
		// flag is set, so context should be an Activity.
		context.startActivity(i);
	}
	public static Dialog showTelephoneDialog(Context context,
			OnMyAlertDialogButtonClickedListener listener, String url) {
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		dlg.setButtons(context.getString(R.string.confirm) + ","
				+ context.getString(R.string.cancel));
		// Every "tel:" is stripped from url for display, so "tel:10086" shows as 10086 followed by
		// "?"; a null url throws NullPointerException.
		dlg.setMessage(context.getString(R.string.weather_call)+url.replaceAll("tel:", "")+"?");
		dlg.setOnButtonClickedListener(listener);
		ad.show();
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}
	
	/**弹出是否登录对话框*/
	public static Dialog showToLoginDialog(Context context,
			OnMyAlertDialogButtonClickedListener listener) {
		Dialog dialog = null;
		AlertDialog ad = new AlertDialog.Builder(context).create();
		MyAlertDialog dlg = new MyAlertDialog(context, ad);
		dlg.setTitle(R.string.tips_);
		dlg.setButtons(context.getString(R.string.confirm) + ","
				+ context.getString(R.string.cancel));
		dlg.setMessage(context.getString(R.string.not_login_now_));
		dlg.setOnButtonClickedListener(listener);
		ad.show();
		ad.setContentView(dlg);
		dialog = ad;
		return dialog;
	}

	
	/** 显示短时长的toast */
	public static void showToast( Context context, int msg_id )
	{
		Toast.makeText(context, msg_id,Toast.LENGTH_SHORT).show();
	}
	/** 显示短时长的toast */
	public static void showToast( Context context, String msg )
	{
		Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
	}	
	/** 显示检查网络情况相关的toast */
	public static void showNoNetToast(Context context) {
		Toast.makeText(context, R.string.no_net_make_sure_the_connect_success_ ,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 调用系统软件播放视频 
	 * @param context
	 * @param url
	 *            视频地址
	 */
	public static void playVideoBySysPlayer(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The url is parsed unchanged, so it must already carry its scheme, such as http: or
		// file:.
		intent.setDataAndType(Uri.parse(url), "video/*");
		context.startActivity(intent);
	}
}
