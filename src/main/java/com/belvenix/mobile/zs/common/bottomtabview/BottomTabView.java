/*
 * Row of equal-width image tabs in which only the chosen tab is marked selected. setShowDrawable
 * rebuilds all children from drawable ids and selects the given index without notifying anyone. A
 * click finds the tapped child's index, updates the selection, then tells the listener.
 */
package com.belvenix.mobile.zs.common.bottomtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** 一排可选的图标（选中的处于selected状态），点击时选中并通知监听者 */
public class BottomTabView extends LinearLayout implements View.OnClickListener {

	public interface OnSelectListener {
		void onSelect(int position);
	}

	private OnSelectListener mListener;

	public BottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每个图标一项，drawables为各项的图（可为selector），selected为选中项 */
	public void setShowDrawable(int[] drawables, int selected) {
		removeAllViews();
		for (int i = 0; i < drawables.length; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(drawables[i]);
			iv.setOnClickListener(this);
			addView(iv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	/**
	 * An index out of range leaves every tab unselected, since no child matches it.
	 */
	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		// The index is the child's position, so it follows the order of the drawables array.
		int position = indexOfChild(v);
		select(position);
		if (mListener != null) {
			mListener.onSelect(position);
		}
	}
}
