/*
 * Base activity that removes the window title bar and locks the screen to portrait before the
 * activity is created, then logs the create, pause and destroy lifecycle steps with the activity
 * instance. It also offers a shortcut for reading string resources.
 */
package com.caltedex.simplehall;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import org.app.util.LogUtil;

public class BaseActivity extends Activity {

	/**
	 * This is set from BaseActivity itself rather than from the runtime class, so subclasses log
	 * under this tag unless they reassign it.
	 */
	protected String BASETAG = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request has to come before any content view is set, which is why it
		// runs first here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏模式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		LogUtil.i(BASETAG, "onCreate--->>>" + this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i(BASETAG, "onPause--->>>" + this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(BASETAG, "onDestroy--->>>" + this);
	}

	public String findString(int id) {
		return this.getResources().getString(id);
	}

}
