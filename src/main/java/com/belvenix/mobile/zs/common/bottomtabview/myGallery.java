/*
 * Horizontal row that shows every adapter item at once and is rebuilt whenever the adapter reports
 * a change.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** 横向排列适配器的每一项（放在HorizontalScrollView中），数据变化时重建 */
public class myGallery extends LinearLayout {

	private BaseAdapter mAdapter;

	public myGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	private void fill() {
		// No convertView is offered, so nothing is reused; removing all views first stops a
		// rebuild from duplicating items.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}
}
