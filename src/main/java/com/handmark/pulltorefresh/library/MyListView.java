/*
 * ListView subclass used as the list inside the pull-to-refresh view; it adds no behaviour.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新列表里的ListView
 */
public class MyListView extends ListView {

	/**
	 * The context-and-attributes constructor lets it be inflated from layout XML.
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
