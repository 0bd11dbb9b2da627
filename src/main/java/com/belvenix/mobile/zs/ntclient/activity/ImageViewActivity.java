/*
 * Shows a full-size image decoded from the file path passed in the "imagepath" extra. The title
 * bar's back button closes it.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.utils.MyUtils;
import com.renmeza.mobile.jrwz.R;

/**
 * 显示大图
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_image;

	@Override
	protected int setLayout() {

		return R.layout.activity_imageview;
	}

	@Override
	protected TitleModel setTitleModel() {

		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.app_name);
	}

	@Override
	protected void initBase() {

		String imagepath = getIntent().getStringExtra("imagepath");
		// The file is decoded on the UI thread while the screen is being set up.
		Bitmap bm = MyUtils.loadBitmapFile(imagepath);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_image.setImageBitmap(bm);

	}

	@Override
	protected View setGestureView() {

		// Gives the base class no view for gesture handling.
		return null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;

		default:
			break;
		}
	}
}
