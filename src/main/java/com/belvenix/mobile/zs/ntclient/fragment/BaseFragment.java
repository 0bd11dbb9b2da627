/*
 * Base fragment that caches its host activity, cast to BaseActivity, and the screen density in
 * onCreate, so subclasses can reach the activity and convert dp to pixels.
 */
package com.belvenix.mobile.zs.ntclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvenix.mobile.zs.ntclient.activity.BaseActivity;

public class BaseFragment extends Fragment{
	private float mDensity;
	private BaseActivity superActivity;
	protected BaseActivity getSuperActivity() {
		return superActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		superActivity = (BaseActivity) getActivity();
		mDensity= getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Adds 0.5 before truncating so the result is rounded. For example, 11dp at density 1.5 gives
	 * 16.5 + 0.5 = 17.
	 */
	protected int dp2px(float dpValue){
		return (int) (dpValue * mDensity + 0.5f);		
	}
}
