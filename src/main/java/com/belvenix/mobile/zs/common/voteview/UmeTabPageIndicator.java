/*
 * Subclass of the library's TitlePageIndicator that only forwards the inflation constructor;
 * titles and page switching come from the superclass.
 */
package com.belvenix.mobile.zs.common.voteview;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * 标签页指示器：显示ViewPager各页的标题（getPageTitle），点击两侧的标题或滑动切换页面
 */
public class UmeTabPageIndicator extends TitlePageIndicator {

	public UmeTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
