/*
 * Inflatable subclass that only forwards the constructor, so all pull-to-refresh behaviour comes
 * from RefreshableView1.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;

/** 下拉刷新布局，同RefreshableView1 */
public class RefreshableView extends RefreshableView1 {

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
