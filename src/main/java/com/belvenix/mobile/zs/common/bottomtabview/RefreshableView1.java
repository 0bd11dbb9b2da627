/*
 * Vertical layout whose hidden text header is dragged into view above the content to request a
 * refresh. A downward drag is taken over only while idle and with the content at its top.
 * onTouchEvent then updates the header text and, on release past the threshold, enters the
 * refreshing state and calls the listener. Touches are ignored until finishRefreshing runs.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.mobile.jrwz.R;

/**
 * 下拉刷新布局：内容在顶部时向下拉出提示头，拉过一定距离松手即回调onRefresh，
 * 刷新完成后调用finishRefreshing（可在任意线程）收起提示头。
 */
public class RefreshableView1 extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mRefreshDistance;
	private float mDownY;
	private boolean mRefreshing;

	public RefreshableView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The 60 dp threshold in pixels: at density 2.0 it is 120.
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** id: 区分各个下拉刷新布局 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		// Posted so the state change and the view update run on the UI thread, whichever thread
		// calls this.
		post(new Runnable() {
			@Override
			public void run() {
				mRefreshing = false;
				mHeader.setVisibility(View.GONE);
			}
		});
	}

	private boolean contentAtTop() {
		View content = getChildAt(getChildCount() - 1);
		// The header is added in the constructor, before inflated children, so the content is the
		// last child; with no content the last child is the header, and that counts as being at
		// the top.
		return content == mHeader || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return !mRefreshing && ev.getY() - mDownY > mTouchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		// Drag is halved, so at density 2.0 the finger must move 240 px to reach the 120 px
		// threshold.
		float distance = (ev.getY() - mDownY) / 2;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mHeader.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
			mHeader.setText(distance >= mRefreshDistance ? R.string.release_to_refresh : R.string.pull_to_refresh);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (distance >= mRefreshDistance && ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
				mRefreshing = true;
				mHeader.setText(R.string.refreshing);
				mListener.onRefresh();
			} else {
				mHeader.setVisibility(View.GONE);
			}
		}
		return true;
	}
}
