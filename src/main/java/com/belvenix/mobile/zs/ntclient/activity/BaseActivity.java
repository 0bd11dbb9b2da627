/*
 * Template for screens that use a title bar. `onCreate` calls the subclass hooks in a fixed order:
 * layout, then title model, then `initBase`, then the optional gesture view. When a gesture view
 * is returned, every touch passes through `ToRightGesture` before normal dispatch, and a
 * recognised swipe finishes the screen. The back key and the swipe both close through
 * `finishCurrentActivity`, with a slide-right animation. Starting another activity uses a
 * slide-left animation, and Baidu `StatService` is told of each resume and pause.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.belvenix.mobile.zs.model.ToRightGesture;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.renmeza.mobile.jrwz.R;

/**
 * <b>功能说明：</b>No-TV子Activity模板，各子Activity需继承自它并实现抽象方法<br>
 * 增加标题栏通用功能
 */
public abstract class BaseActivity extends FragmentActivity implements
		ToRightGesture.OnSuccessListener {

	//标题栏
	private TitleModel mTitleModel;
	//手机屏幕滑动 监听返回
	private ToRightGesture mGesture;
	//手势监听的View
	private View mGestureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//重写：  setLayout 
		setContentView(setLayout());
		
		//mTitleModel: setTitleModel
		mTitleModel = setTitleModel();
		//重写：initBase();
		initBase();
		
		//重写： setGestureView();  是否执行监听
		mGestureView = setGestureView();
		// Gesture handling is built only when a subclass supplies a view; the default null turns
		// it off.
		if (mGestureView != null) {
			// 实例化手势事件
			mGesture = new ToRightGesture(this);
			//重写 setNeedEdgeJudge (是否接近边缘)  默认false ，直接就是touch
			mGesture.setNeedJudgeEdge(setNeedEdgeJudge());
			// 设置滑动后完成事件为默认的销毁本Activity
			mGesture.setOnSuccessListener(this);
		}

	}

	/**
	 * 子Activity需要重写的setLayout()，返回布局资源id
	 */
	protected abstract int setLayout();

	/**
	 * 子Activity需要重写的setTitle(),设置Title显示样式
	 */
	protected abstract TitleModel setTitleModel();

	/**
	 * 子Activity需要重写的initBase(),初始化view,为其赋值
	 */
	protected abstract void initBase();

	/**
	 * 获取标题图层Model
	 * mTitleModel
	 */
	protected TitleModel getTitleModel() {
		return mTitleModel;
	}

	/**
	 * 子Activity需要重写的setGestureView(),返回需要手势转入的View layout root，默认null不监听
	 */
	protected View setGestureView() {
		return null;
	}

	/**
	 * 子Activity需要重写的setNeedEdgeJudge(),返回是否需要靠近边框才可以 mGesture
	 */
	protected boolean setNeedEdgeJudge() {
		return false;
	}

	/**
	 * Activity跳转的方法，已增加动画效果
	 */
	public void startToActivity(Intent i) {
		this.startActivity(i);
		// overridePendingTransition must follow startActivity to apply to that transition.
		overridePendingTransition(R.anim.activity_in_from_right,
				R.anim.activity_out_to_left);
	}

	/**
	 * Activity for result的方法，已增加动画效果
	 */
	public void startToActivityForResult(Intent i, int requestCode) {
		this.startActivityForResult(i, requestCode);
		overridePendingTransition(R.anim.activity_in_from_right,
				R.anim.activity_out_to_left);
	}

	/**
	 * 销毁当前Activity，有动画效果
	 */
	protected void finishCurrentActivity() {
		this.finish();
		overridePendingTransition(R.anim.activity_in_from_left,
				R.anim.activity_out_to_right);
	}

	/**
	 * 按下键盘返回键，执行此方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default handling does not also finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishCurrentActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 手机触摸返回事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//mGesture  mGestureView
		if (mGestureView != null && mGesture != null) {
			//执行事件
			mGesture.onTouch(mGestureView, ev);
		}
		
		// The gesture only observes the touch; it is still dispatched normally to the views.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 手势事件成功处理完成后，执行此方--默认销毁当前Activity，有动画效果 mGesture
	 */
	@Override
	public void onSuccess() {
		finishCurrentActivity();
	}

	
	/**
	 * super is not called, so view and fragment state are not saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		//统计功能
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计
		StatService.onPause(this);
	}
}
