/*
 * Shows only the shared title layout with a main-style "爆料" title; the click and item-click
 * handlers are registered but do nothing.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.renmeza.mobile.jrwz.R;

public class BaoLiaoActivity extends BaseActivity implements View.OnClickListener, ImageSwitchWall.OnItemClickListener {

	@Override
	protected int setLayout() {
		return R.layout.layout_title;
	}

	@Override
	protected TitleModel setTitleModel() {
		//设置标题栏
		return new TitleModel(TitleModel.TitleOfActivity.main, this, this, "爆料");
	}

	@Override
	protected void initBase() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(ViewGroup parent, View v, int which) {
	}
}
