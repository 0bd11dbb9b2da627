/*
 * Shows one special topic passed in by the launching screen: a header image and an embedded news
 * list for the topic's fid. setTitleModel reads the SpecialInfo extra, and both initBase and the
 * background banner task rely on it. initBase first loads the topic's small icon into the header,
 * and LoadBannerTask later replaces it with a full banner when the server returns one.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.fragment.NewsFragment;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.SpecialInfo;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;

public class SpecialContentActivity extends BasePlayerActivity implements View.OnClickListener{
	
	private SpecialInfo mSpecialInfo;
	private ImageView mIcon_iv;
	private AsyncImageLoader mImageLoader;
	private NewsFragment mFragment;//内嵌fragment

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new LoadBannerTask().execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_specialcontent;
	}

	@Override
	protected TitleModel setTitleModel() {
		// Key "specialInfo" matches the extra put by SpecialListActivity; mSpecialInfo is assigned
		// only here, so initBase and LoadBannerTask depend on this having run first.
		mSpecialInfo = (SpecialInfo) getIntent().getSerializableExtra("specialInfo");
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,mSpecialInfo.name);
	}

	@Override
	protected void initBase() {
		mImageLoader = new AsyncImageLoader();
		mIcon_iv = (ImageView) findViewById(R.id.iv_icon_specialcontent);
		mImageLoader.LoadSmallImage(mSpecialInfo.icon, mIcon_iv);
		
		//添加内嵌fragment
		CategoryInfo ci = new CategoryInfo();
		mFragment = new NewsFragment();
		ci.id = mSpecialInfo.fid;
		mFragment.setInfo(ci);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fl_content_special,mFragment,"special");
		ft.commit();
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
	private class LoadBannerTask extends AsyncTask<Object, Void, Void>{

		HashMap<String, String> map;
		@Override
		protected Void doInBackground(Object... params) {
			// For fid 12 the request ends with "&fid=12".
			String api = "http://news.example:80/plugin.php?id=nantong_source:api_get_banner&fid=" + mSpecialInfo.fid;
			String scontent = WAPI.get_content_from_remote_url(api, 4000);
			map = new HashMap<>();
			WAPI.parse_banner(scontent, map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "".equals(null) is false, so a missing key passes the first test and is stopped by
			// the null check; in both cases the icon loaded in initBase stays.
			if(!"".equals(map.get("banner")) && map.get("banner")!=null){//没有banner就用缩略图占上
				mImageLoader.LoadImage(map.get("banner"), mIcon_iv);
			}
		}
		
	}
	
}
