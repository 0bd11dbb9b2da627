/*
 * Lays adapter items out as a three-column waterfall inside a scroll view, and asks a listener for
 * more data near the bottom. setAdapter and the adapter's change notifications both run
 * showNewItems, which places only the items past mShown, each into the column with the smallest
 * running height. onScrollChanged fires onLoadMore once the visible bottom reaches the column
 * container's height, and mLoading blocks repeat calls until stopLoadMore is called.
 */
package com.android.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 瀑布流：适配器的各项依次放入三列中最矮的一列，滚到底部时加载更多
 */
public class XListView extends ScrollView {

	public interface IXListViewListener {
		public void onLoadMore();
	}

	private final LinearLayout mColumns;
	/**
	 * Running pixel height of each column, summed from measured item heights; the array length
	 * fixes the column count.
	 */
	private final int[] mHeights = new int[3];
	private ListAdapter mAdapter;
	private int mShown;
	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumns = new LinearLayout(context);
		for (int i = 0; i < mHeights.length; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 gives every column an equal share of the width.
			mColumns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(mColumns);
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showNewItems();
			}
		});
		showNewItems();
	}

	/** 新增的各项放入最矮的一列 */
	private void showNewItems() {
		for (; mShown < mAdapter.getCount(); mShown++) {
			int shortest = 0;
			for (int i = 1; i < mHeights.length; i++) {
				// Strict less-than keeps the lowest index on ties, so heights {120, 80, 80} pick
				// column 1.
				if (mHeights[i] < mHeights[shortest]) {
					shortest = i;
				}
			}
			LinearLayout column = (LinearLayout) mColumns.getChildAt(shortest);
			View item = mAdapter.getView(mShown, null, column);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mHeights[shortest] += item.getMeasuredHeight();
			column.addView(item);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mPullLoadEnable && !mLoading && mListener != null && t + getHeight() >= mColumns.getHeight()) {
			mLoading = true;
			mListener.onLoadMore();
		}
	}
}
