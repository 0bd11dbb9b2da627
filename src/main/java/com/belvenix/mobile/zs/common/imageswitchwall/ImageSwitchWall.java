/*
 * Holds only the callback that reports which item of a picture wall was tapped, along with its
 * view.
 */
package com.belvenix.mobile.zs.common.imageswitchwall;

import android.view.View;
import android.view.ViewGroup;

/** 图片墙：点击其中一项的监听 */
public class ImageSwitchWall {

	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}
}
