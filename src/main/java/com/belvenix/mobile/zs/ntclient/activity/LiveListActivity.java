/*
 * Shows live channels grouped by category as swipeable pages under a title indicator.
 * CategoryLoadTask fetches and parses the category list off the main thread, then appends one
 * LiveListFragment per category to mList, which LiveAdapter hands to the ViewPager. When a
 * fragment's view is created, it runs its own LoadLiveListTask to fetch that category's channels,
 * and a tapped row is passed to the host activity's playUrl. Both tasks build results in a private
 * list and touch shared lists and views only in onPostExecute, on the main thread.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.FidModel;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.LiveInfo;
import com.renmeza.mobile.jrwz.R;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击直播后，展现的直播列表界面
 *
 */
public class LiveListActivity extends BasePlayerActivity implements View.OnClickListener {
	/**
	 * 顶部标题指示器
	 */
	private PageIndicator mIndicator;

	/**
	 * 切换页面的ViewPager
	 */
	private ViewPager mViewPager;

	/**
	 * 存储子页的集合
	 */
	private List<LiveListFragment> mList;

	/**
	 * 子页填充的适配器
	 */
	private LiveAdapter mAdapter;

	/**
	 * 子页加载的等候进度条
	 */
	private ProgressBar mWait_pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载直播分类数据，解析为子页
		new CategoryLoadTask().execute();
	}

	/**
	 * 加载直播分类对应的数据，解析为子页集合
	 */
	private class CategoryLoadTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Filled only on the background thread, while mList stays untouched there, so the pager
		 * never reads a half-parsed list.
		 */
		private List<LiveListFragment> dataList = new ArrayList<LiveListFragment>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWait_pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Object... params) {
			FidModel fm = FidModel.getInstance();
			int fid = fm.getLive().id;
			String scontent = WAPI.get_content_from_remote_url(
					"http://portal.example:80/plugin.php?id=nantong_source:api_get_category&fid=" + fid, 10000);
			// The parser adds fragments into dataList; if it adds none, onPostExecute appends
			// nothing and the pager stays empty.
			WAPI.parse_category_content_live(scontent, dataList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mList.addAll(dataList);
			// The adapter's count comes from mList.size(), so it must be notified after the add
			// for the ViewPager to pick up the new pages.
			mAdapter.notifyDataSetChanged();
			// The indicator is refreshed separately from the pager adapter so the new page titles
			// appear.
			mIndicator.notifyDataSetChanged();
			mWait_pb.setVisibility(View.GONE);
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_livelist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, LiveListActivity.this, R.string.live);
	}

	@Override
	protected void initBase() {
		mList = new ArrayList<LiveListFragment>();
		mAdapter = new LiveAdapter(getSupportFragmentManager());
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_livelist);
		mIndicator = (PageIndicator) findViewById(R.id.indicator_livelist);
		mViewPager = (ViewPager) findViewById(R.id.vp_content_livelist);
		mViewPager.setAdapter(mAdapter);
		// The pager gets its adapter before the indicator is attached to it, since the indicator
		// reads pages through that adapter.
		mIndicator.setViewPager(mViewPager);
	}

	/**
	 * 子页的填充适配器
	 *
	 */
	private class LiveAdapter extends FragmentPagerAdapter {

		/**
		 * Pages are the fragment objects already held in mList, returned as they stand rather than
		 * created per position.
		 */
		public LiveAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab title is the category's title, so each fragment needs setInfo before it is
			// added; otherwise getInfo returns null.
			return mList.get(position).getInfo().title;
		}

	}

	/**
	 * 分页式列表内容
	 *
	 */
	public static class LiveListFragment extends Fragment implements AdapterView.OnItemClickListener {

		/**
		 * 填充子页的类型信息
		 */
		private CategoryInfo info;

		/**
		 * 子页加载的等候进度条
		 */
		private ProgressBar mWait_pb;

		/**
		 * 子页内容展现的填充列表
		 */
		private ListView mListView;

		/**
		 * 子页内容列表的数据集合
		 */
		private ArrayList<LiveInfo> mList;

		/**
		 * 子页内容列表的适配器
		 */
		private LiveListAdapter mAdapter;

		/**
		 * 展现列表的父类活动，这里用于这片页面点击，播放链接地址
		 */
		private BasePlayerActivity superActivity;

		/**
		 * 视图填充器
		 */
		private LayoutInflater mInflater;

		/**
		 * 取得直播频道列表的分类信息
		 *
		 * @return 列表的分类信息
		 */
		public CategoryInfo getInfo() {
			return info;
		}

		/**
		 * 设置直播频道列表的分类信息
		 *
		 * @param info
		 *            列表的分类信息
		 */
		public void setInfo(CategoryInfo info) {
			this.info = info;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mInflater = inflater;
			// The host must be a BasePlayerActivity, because item clicks call its playUrl.
			superActivity = (BasePlayerActivity) getActivity();
			View v = inflater.inflate(R.layout.fragment_livelist, null);
			mWait_pb = (ProgressBar) v.findViewById(R.id.pb_fragment_livelist);
			mListView = (ListView) v.findViewById(R.id.lv_fragment_livelist);
			// Recreated on every onCreateView, so each new view of this page starts empty and
			// fetches again through the task below.
			mList = new ArrayList<LiveInfo>();
			mAdapter = new LiveListAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			new LoadLiveListTask().execute();
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions match mList indexes because the list adapter reads the same list in
			// the same order.
			superActivity.playUrl(mList.get(position).playUrl);
		}

		/**
		 * 该类是直播频道的子页内容填充的适配器对象
		 *
		 */
		private class LiveListAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder;
				// A recycled row already carries its ItemHolder tag, so the inflate and view
				// lookup run only for new rows.
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = mInflater.inflate(R.layout.list_item_live, null);
					holder.title = (TextView) convertView.findViewById(R.id.tv_title);
					convertView.setTag(holder);
				} else
					holder = (ItemHolder) convertView.getTag();
				holder.title.setText(mList.get(position).title);
				return convertView;
			}

			/**
			 * 内容填充的Item持有者对象，用于优化效率，降低开销
			 *
			 */
			class ItemHolder {
				/**
				 * Item 的标题
				 */
				TextView title;
			}

		}

		/**
		 * 加载当前子页面的具体内容
		 *
		 */
		private class LoadLiveListTask extends AsyncTask<Object, Void, Void> {

			private ArrayList<LiveInfo> dataList;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mWait_pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Object... params) {
				// Reads info.id, so setInfo must have run before the view was created.
				String scontent = WAPI.get_content_from_remote_url(
						"http://portal.example:80/plugin.php?id=nantong_source:api_get_articles&fid=" + info.id, 0);
				dataList = new ArrayList<LiveInfo>();
				WAPI.parse_live_list_content(scontent, dataList);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The new items are appended, not swapped in, and notifyDataSetChanged follows so
				// the ListView redraws from the longer list.
				mList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				mWait_pb.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; any other id falls through with no effect.
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}
}
