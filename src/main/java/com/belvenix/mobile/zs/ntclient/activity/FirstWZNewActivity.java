package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.common.voteview.UmeTabPageIndicator;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.renmeza.mobile.jrwz.R;

/***
 * 往期回顾与问政观察室两个标签页
 */
public class FirstWZNewActivity extends BasePlayerActivity implements
		View.OnClickListener, ImageSwitchWall.OnItemClickListener {

	/**
	 * Index i is the tab title for page i; it must match getItem and getCount.
	 */
	private final String[] title = new String[] { "往期回顾", "问政观察室" };

	@Override
	protected int setLayout() {
		return R.layout.activity_wenzhengnew;
	}

	@Override
	protected TitleModel setTitleModel() {

		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"往期回顾");
	}

	@Override
	protected void initBase() {
		ViewPager pager = (ViewPager) findViewById(R.id.pager1);
		TypeAdapter mAdapter = new TypeAdapter(getSupportFragmentManager());
		pager.setAdapter(mAdapter);
		UmeTabPageIndicator pageIndicator = (UmeTabPageIndicator) findViewById(R.id.laucher_tab_top1);
		pageIndicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}

	private class TypeAdapter extends FragmentPagerAdapter {

		public TypeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Only positions 0 and 1 make a fragment; getCount keeps the pager inside that range.
			switch (position) {
			case 0:
				fragment = new WZFirstFragment();
				break;
			case 1:
				fragment = new WZFirstFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onItemClick(ViewGroup vg, View v, int position) {

	}
}
