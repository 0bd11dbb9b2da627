/*
 * Holds the process-wide singleton with the current Application, User and Account. onCreate must
 * run before instance is read; it creates the instance lazily and starts VersionService.
 */
package com.caltedex.simplehall.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.caltedex.simplehall.service.VersionService;

import org.app.util.LogUtil;

public class GameHallApplication {
	
	/** App全局上下文变量 */
	
	public Application application;
	
	public static GameHallApplication instance;
	
	public User user;
	public Account account;
	
	public static void onCreate(Activity mActivity) {
		LogUtil.d("WanshaApplication", "onCreate");
		// Repeated calls reuse the same instance but refresh its application and send the service
		// another start request.
		if(instance==null){
			instance = new GameHallApplication();
		}
		instance.application=mActivity.getApplication();
		mActivity.startService(new Intent(mActivity, VersionService.class));
	}
	
	
}
