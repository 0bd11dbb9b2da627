/*
 * Shows the about layout under an "other" style title bar, whose back button, handled in onClick,
 * closes the screen with the slide-out animation.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.view.View;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.renmeza.mobile.jrwz.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int setLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected TitleModel setTitleModel() {
		//更换标题栏文字
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, R.string.about);
	}

	@Override
	protected void initBase() {
		
	}

	@Override
	public void onClick(View v) {
		//标题栏返回键监听
		switch (v.getId()) {
		case R.id.btn_back_title :
			finishCurrentActivity();
			break;

		default:
			break;
		}
	}
}
