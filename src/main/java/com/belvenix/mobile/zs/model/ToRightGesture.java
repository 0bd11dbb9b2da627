/*
 * Detects a rightward swipe from touch events passed to onTouch. A down records the start point
 * and whether to track the gesture; an up checks distance and direction before calling the
 * listener.
 */
package com.belvenix.mobile.zs.model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** 从左向右滑动的手势：水平滑过足够距离时回调OnSuccessListener */
public class ToRightGesture {

	public interface OnSuccessListener {
		void onSuccess();
	}

	private static final int EDGE_DP = 30;
	private static final int DISTANCE_DP = 100;

	private final float mDensity;
	private boolean mNeedJudgeEdge;
	private OnSuccessListener mListener;
	private float mDownX, mDownY;
	private boolean mTracking;

	public ToRightGesture(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/** 是否只接受从屏幕左边缘开始的滑动 */
	public void setNeedJudgeEdge(boolean needJudgeEdge) {
		mNeedJudgeEdge = needJudgeEdge;
	}

	public void setOnSuccessListener(OnSuccessListener listener) {
		mListener = listener;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			// With edge checking on, only downs within 30 dp of the view's left edge are tracked.
			mTracking = !mNeedJudgeEdge || mDownX < EDGE_DP * mDensity;
		} else if (event.getAction() == MotionEvent.ACTION_UP && mTracking) {
			mTracking = false;
			float dx = event.getX() - mDownX;
			// At density 2.0, dx must exceed 200 px and vertical drift must stay under half of dx,
			// so dx 300 allows drift under 150.
			if (dx > DISTANCE_DP * mDensity && Math.abs(event.getY() - mDownY) < dx / 2 && mListener != null) {
				mListener.onSuccess();
				return true;
			}
		}
		return false;
	}
}
