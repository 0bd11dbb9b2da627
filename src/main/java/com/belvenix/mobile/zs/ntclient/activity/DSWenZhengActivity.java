/*
 * Lists news from one fixed category in a pull-to-refresh list with a top-news row above it, opens
 * a detail screen on tap and plays video from a row's thumbnail. initBase builds the page-1
 * address and starts a NewsLoadThread. Pull-down rebuilds that address and reloads, while pull-up
 * loads mNextPageInfo's next page until it is empty. Each thread fetches and parses on its own
 * thread, then posts the rows to NewsHandler. The handler rebuilds the top view, replaces or
 * appends mList and ends the refresh, and mNextPageInfo and mTopNewsInfo are shared between these
 * threads and the handler.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.model.news.TopNewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DSWenZhengActivity extends BasePlayerActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<MyListView>, AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;

	private ProgressBar mWait_pb;
	private PullToRefreshListView mListView;
	private NextPageInfo mNextPageInfo;
	private TopNewsInfo mTopNewsInfo;
	private NewsAdapter mAdapter;
	private ArrayList<NewsInfo> mList;
	private AsyncImageLoader mImageLoader;
	/**
	 * Receives parsed pages from NewsLoadThread, so that list and view changes run on the thread
	 * that created it rather than on the loader thread.
	 */
	private NewsHandler mHandler;
	private BasePlayerActivity mActivity;

	@Override
	public void onClick(View arg0) {
		Intent i = new Intent();
		switch (arg0.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_newslist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.main, this, this, "往期回顾");
	}

	/**
	 * Category being shown; initBase overwrites its list address and title, and both refresh paths
	 * read listurl and id from it.
	 */
	private CategoryInfo info = new CategoryInfo();

	@Override
	protected void initBase() {
		mTopNewsInfo = new TopNewsInfo();
		mInflater = LayoutInflater.from(DSWenZhengActivity.this);
		// A blank placeholder View fills the top row until a load brings top news.
		mTopNewsInfo.setTopNewsView(new View(DSWenZhengActivity.this));

		mHandler = new NewsHandler(DSWenZhengActivity.this);

		mImageLoader = new AsyncImageLoader();

		setContentView(R.layout.fragment_newslist);
		mWait_pb = (ProgressBar) findViewById(R.id.pb_fragment_newslist);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_fragment_newslist);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mList = new ArrayList<NewsInfo>();
		mAdapter = new NewsAdapter();
		mListView.setAdapter(mAdapter);

		mWait_pb.setVisibility(View.VISIBLE);
		info.setListurl("http://app.tvstation.example/api/cloud_list_news.php?catid=14423");
		info.setTitle("南宁新闻"); 

		// If the list address ends in =, the category id is appended before the page parameter;
		// the address set above ends in a digit, so it becomes ...catid=14423&page=1.
		if (info.listurl
				.substring(info.listurl.length() - 1, info.listurl.length())
				.equals("=")) {
			mNextPageInfo = new NextPageInfo(info.listurl + info.id + "&page=1");
		} else {
			mNextPageInfo = new NextPageInfo(info.listurl + "&page=1");
		}

		new NewsLoadThread("up").start();

		findViewById(R.id.tv_title_title).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title_title)).setText("南宁问政");

		findViewById(R.id.btn_search_title).setVisibility(View.VISIBLE);

	}

	public CategoryInfo getInfo() {
		return info;
	}

	public void setInfo(CategoryInfo info) {
		this.info = info;
	}

	/**
	 * Maps the top row to view type 0 and every other row to 1, matching the two types declared in
	 * getViewTypeCount.
	 */
	private int stringToType(String string) {
		if ("top".equals(string)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {

		// Uses the same address rule as initBase; a pull-down always restarts from page 1, and its
		// up thread makes the handler clear mList.
		if (info.listurl
				.substring(info.listurl.length() - 1, info.listurl.length())
				.equals("=")) {
			mNextPageInfo = new NextPageInfo(info.listurl + info.id + "&page=1");
		} else {
			mNextPageInfo = new NextPageInfo(info.listurl + "&page=1");
		}
		new NewsLoadThread("up").start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// An empty next page means no more pages; the spinner, end toast and onRefreshComplete run
		// on the UI thread after a one-second pause.
		if ("".equals(mNextPageInfo.getNextPage())) {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWait_pb.setVisibility(View.GONE);
							ModelUtils.showToast(DSWenZhengActivity.this,
									R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();

		} else {
			// The top news is kept while paging: the top row still shows it, and a page
			// without top news leaves it as it is.
			new NewsLoadThread("down").start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!NetworkUtils.isOpenNetwork(this)) {
			ModelUtils.showNoNetToast(this);
		} else {
			Intent i = new Intent();
			i.setClass(this, NewsDetailActivity.class);
			System.out.println(position);
			// Listener positions run one ahead of adapter rows. Position 1 is adapter row 0, the
			// top news, and position p from 2 on is adapter row p-1, which getView fills from
			// mList.get(p-2).
			if (position == 1) {
				i.putExtra("newsInfo", mTopNewsInfo.getNewsInfo());
			} else {
				i.putExtra("newsInfo", mList.get(position - 2));
			}
			startToActivity(i);
		}
	}

	private class NewsAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * listview有两种类型
		 */
		@Override
		public int getCount() {
			// One extra row for the top news at position 0; row p after it shows mList.get(p-1).
			return mList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position - 1);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return stringToType("top");
			} else {
				return stringToType("item");
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == stringToType("top")) {
				// The top row always uses the single view held by mTopNewsInfo and ignores
				// convertView.
				convertView = mTopNewsInfo.getTopNewsView();
			} else {
				NewsHolder holder = null;
				if (convertView == null) {
					holder = new NewsHolder();
					convertView = mInflater.inflate(R.layout.list_item_news,
							null);
					holder.title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.publishtime = (TextView) convertView
							.findViewById(R.id.tv_publishtime);
					holder.thumb = (ImageView) convertView
							.findViewById(R.id.iv_thumb);
					holder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);
					convertView.setTag(holder);
				} else {
					holder = (NewsHolder) convertView.getTag();
				}
				NewsInfo newsinfo = mList.get(position - 1);
				holder.title.setText(newsinfo.title);
				holder.publishtime.setText(newsinfo.publishtime);

				String imageurl = newsinfo.thumburl;
				// A null or empty thumbnail address shows the loading placeholder; otherwise
				// AsyncImageLoader fills the image view.
				if (null == newsinfo.thumburl || "".equals(newsinfo.thumburl))
					holder.thumb.setImageResource(R.drawable.loading_thumb);
				else
					mImageLoader.LoadSmallImage(imageurl, holder.thumb);

				// Rows with a play address show the video marker and make the thumbnail clickable,
				// with the NewsInfo in its tag for onClick; recycled rows without a play address
				// get the marker hidden again.
				if (!"".equals(newsinfo.playurl)) {
					holder.dv.setVisibility(View.VISIBLE);
					holder.thumb.setTag(newsinfo);
					holder.thumb.setOnClickListener(this);
				} else {
					holder.dv.setVisibility(View.GONE);
					holder.thumb.setClickable(false);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isOpenNetwork(DSWenZhengActivity.this)) {
				ModelUtils.showNoNetToast(DSWenZhengActivity.this);
				return;
			}
			// The tag set in getView supplies this row's NewsInfo.
			NewsInfo ni = (NewsInfo) v.getTag();
			playUrl(ni.playurl);
		}

		private class NewsHolder {
			TextView title;
			TextView publishtime;
			ImageView thumb;
			ImageView dv;
		}
	}

	private class NewsHandler extends Handler {
		private WeakReference<DSWenZhengActivity> mReference;

		public NewsHandler(DSWenZhengActivity activity) {
			mReference = new WeakReference<DSWenZhengActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 有头条新闻时，更新topnews里的view
			if (mTopNewsInfo.getNewsInfo() != null) {
				// When top news is present, a fresh topview_news layout replaces the current top
				// view, and initView fills it using the shared image loader.
				mTopNewsInfo.setTopNewsView(mInflater.inflate(
						R.layout.topview_news, null));
				mTopNewsInfo.initView(mImageLoader);
			}

			ArrayList<NewsInfo> dataList = (ArrayList<NewsInfo>) msg.obj;
			// arg1为0，说明是更新，要清空list表
			if (msg.arg1 == 0) {
				mList.clear();
			}
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();

			// Ends pull-down and pull-up refreshes alike, and also hides the spinner shown on the
			// first load.
			mListView.onRefreshComplete();

			mWait_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches mNextPageInfo's current address and parses it into a new list, passing mNextPageInfo
	 * and mTopNewsInfo to the parser; the end check in onPullUpToRefresh depends on the next-page
	 * address left in mNextPageInfo.
	 */
	private class NewsLoadThread extends Thread {
		private String position = "";

		// position 为 up 时刷新列表，其他值时加载下一页
		public NewsLoadThread(String position) {
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			String scontent = WAPI.get_content_from_remote_url(
					mNextPageInfo.getNextPage(), 10000);

			ArrayList<NewsInfo> dataList = new ArrayList<NewsInfo>();
			WAPI.parse_category_detail_list_content(scontent, dataList,
					mNextPageInfo, mTopNewsInfo);

			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = dataList;
			// The value up sets arg1 to 0, which makes NewsHandler clear mList before adding; any
			// other value appends.
			if ("up".equals(position)) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}
			mHandler.sendMessage(msg);

		}
	}
}
