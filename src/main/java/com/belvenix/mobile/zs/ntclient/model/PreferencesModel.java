/*
 * Wraps one private SharedPreferences file as a process-wide singleton holding push settings, the
 * first-launch flag, the font size and the launch image path. Each getter supplies its own default
 * for a missing key. Each setter writes one key and calls commit, which writes synchronously, so
 * the value is stored when the setter returns.
 */
package com.belvenix.mobile.zs.ntclient.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvenix.mobile.zs.utils.LogUtils;

/**
 * PreferencesModel 沉淀的配置
 */
public class PreferencesModel {

	private SharedPreferences mPreferences;
	private static PreferencesModel mModel;
	public static final String PREFERENCES_NAME = "zsntPreferences";
	public static final int FONTSIZE_SMALL = 0; // 小字号
	public static final int FONTSIZE_MIDDLE = 1; // 中字号
	public static final int FONTSIZE_LARGE = 2;
	public static final int FONTSIZE_LARGEST = 3;

	private PreferencesModel(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取单例模式
	 */
	public static synchronized PreferencesModel getInstance(Context context) {
		// Only the Context from the first call is used; later calls return the same object
		// whatever context they pass.
		if (mModel == null) {
			mModel = new PreferencesModel(context);
		}
		return mModel;
	}

	/**
	 * 获取push消息服务器更新时间。
	 */
	public String get_pushtime_config() {
		// Before anything is saved, the time reads as the string "0".
		return mPreferences.getString("push_time", "0");
	}

	/**
	 * 保存push消息服务器更新时间
	 */
	public void save_pushtime_config(String time) {
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString("push_time", time);
		mEditor.commit();
	}

	/**
	 * 返回是否需要进行推送服务
	 * 
	 * @return true为需要，false为否
	 */
	public boolean getWhetherNeedPush() {
		// Push stays on until it is explicitly turned off.
		return mPreferences.getBoolean("need_push", true);
	}

	/**
	 * 更新配置信息，服务是否需要进行推送。
	 */
	public void setNeddPush(boolean needPush) {
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putBoolean("need_push", needPush);
		mEditor.commit();
	}

	/**
	 * 获取是否第一次登陆，启动引导界面
	 */
	public boolean getFisrtLogin() {
		// Reads true while no value is saved, so the guide screen shows until setFisrtLogin(false)
		// is stored.
		return mPreferences.getBoolean("first", true);
	}

	/**
	 * 保存第一次登陆状况，
	 */
	public void setFisrtLogin(boolean first) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("first", first);
		editor.commit();
	}

	public int getFontSize() {
		// Returns FONTSIZE_MIDDLE when unset; setFontSize has no range check, so any stored int
		// comes back as is.
		return mPreferences.getInt("fontSize", FONTSIZE_MIDDLE);
	}

	public void setFontSize(int fontSize) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("fontSize", fontSize);
		editor.commit();
	}

	/**
	 * 启动界面图片是否需要重新下载
	 */
	public boolean judgeLaunchImageNeedDownload(String iamgePath) {
		String saveImage = mPreferences.getString("launch_iamge", "");
		LogUtils.printError("123", "saveImage is " + saveImage + ", and iamgePath is " + iamgePath);
		// True when no path is saved or the saved path differs: saved "a.jpg" with argument
		// "b.jpg" gives true, the same path gives false, and a null argument also gives true.
		return ("".equals(saveImage) || !(saveImage.equals(iamgePath))) ? true : false;
	}

	/**
	 * 设置启动图片
	 */
	public void setLaunchImage(String imagePath) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// Shares the key "launch_iamge" with both readers, so renaming it in only one place would
		// lose the stored path.
		editor.putString("launch_iamge", imagePath);
		editor.commit();
	}
	
	/**
	 * 返回当前启动图片的路径
	 */
	public String getLaunchImage() {
		return mPreferences.getString("launch_iamge", "");
	}

}
