/*
 * Pull-to-refresh container whose scrollable child is a MyListView built here with a
 * non-selectable empty header, so adapter items arrive at position 1 and up in click callbacks.
 * Empty-view calls on the inner list are redirected to the container. setEmptyViewInternal reaches
 * ListView's own behaviour.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 可下拉、上拉刷新的MyListView；列表有一个头部行，点击位置从1开始
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<MyListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MyListView createRefreshableView(Context context, AttributeSet attrs) {
		MyListView lv = new InternalListView(context, attrs);
		// Uses the standard list id so lookups of android.R.id.list find this view.
		lv.setId(android.R.id.list);
		// An empty FrameLayout header, added as not selectable, shifts every item position by one:
		// adapter item 0 is reported as position 1.
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	private class InternalListView extends MyListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends the call to the outer view, so setting the empty view on the inner list gets
			// the container's handling instead of ListView's.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Goes straight to ListView's implementation, which avoids looping back through the
			// redirect above.
			super.setEmptyView(emptyView);
		}
	}
}
