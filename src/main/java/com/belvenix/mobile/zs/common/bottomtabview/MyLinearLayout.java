/*
 * Plain LinearLayout subclass with only the inflation constructor; it adds no behaviour.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 首页的线性布局 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
