/*
 * Displays one category's news as swipeable pages under a page indicator. setTitleModel reads the
 * title resource id from the intent, and CategoryLoadTask uses it to pick a category fid, fetches
 * that category's listing from the remote API and parses it into NewsFragment pages. The fragments
 * are built on a background thread, then added to mList on the UI thread, where CategoryAdapter
 * reads them. The pager and indicator are then notified, so both stay empty until the load
 * finishes.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.belvenix.mobile.zs.ntclient.fragment.NewsFragment;
import com.belvenix.mobile.zs.ntclient.model.FidModel;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.renmeza.mobile.jrwz.R;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BasePlayerActivity implements View.OnClickListener {
	private Intent mSuperIntent;
	private int mTitle;
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private List<NewsFragment> mList;
	private ProgressBar mWait_pb;
	private CategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CategoryLoadTask().execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_newslist;
	}

	@Override
	protected TitleModel setTitleModel() {
		mSuperIntent =getIntent();
		// Defaults to the app name, which also makes CategoryLoadTask fall back to the news fid.
		mTitle =mSuperIntent.getIntExtra("title", R.string.app_name);
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,mTitle);
	}

	@Override
	protected void initBase() {
		mWait_pb=(ProgressBar) findViewById(R.id.pb_wait_newslist);
		mIndicator=(PageIndicator) findViewById(R.id.indicator_newslist);
		mViewPager=(ViewPager) findViewById(R.id.vp_content_newslist);
		mList=new ArrayList<NewsFragment>();
		mAdapter=new CategoryAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back_title){
			finishCurrentActivity();
		}
	}
	/**
	 * Backed directly by mList, so the page count, titles and fragments change only when mList
	 * changes and the adapter is notified.
	 */
	private class CategoryAdapter extends FragmentPagerAdapter {

		public CategoryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mList.size();
		}


		@Override
		public CharSequence getPageTitle(int position) {
			return mList.get(position).getInfo().title;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mList.get(arg0);
		}

	}
	private class CategoryLoadTask extends AsyncTask<Object, Void, Void>{
		/**
		 * Collected separately and merged in onPostExecute, so mList, which the adapter reads, is
		 * changed only on the UI thread.
		 */
		private List<NewsFragment> dataList = new ArrayList<NewsFragment>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWait_pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Object... params) {
			FidModel fm = FidModel.getInstance();
			// News is the default; only the life, on-demand and government titles select a
			// different fid.
			int fid = fm.getNews().id;
			if (mTitle == R.string.life) {
				fid = fm.getLife().id;
			}else if (mTitle == R.string.on_demand) {
				fid = fm.getOnDemmond().id;
			}else if (mTitle == R.string.goverment_affairs) {
				fid = fm.getGovernment().id;
			}
			String scontent = WAPI.get_content_from_remote_url("http://portal.example:80/plugin.php?id=nantong_source:api_get_category&fid="
					+ fid, 10000);
			WAPI.parse_category_content(scontent, dataList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both the adapter and the indicator are notified, because each keeps its own view of
			// the page count.
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
			mWait_pb.setVisibility(View.GONE);
		}

	}
}
