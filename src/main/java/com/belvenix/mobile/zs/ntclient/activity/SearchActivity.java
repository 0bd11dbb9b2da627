/*
 * Runs keyword searches for news items against a remote list URL and shows the results in a
 * pull-to-refresh list, where a pull loads the next page. A search started from the title button
 * or the keyboard action builds a NextPageInfo from the query, sets currentPageUrl and runs
 * LoadTask. The parse step fills a fresh list and writes the following page link back into
 * mNextPageInfo. isNewSearch decides whether results replace or append, and isLoading blocks a
 * second search while one runs. Video rows expose a play button and thumbnail that pass the item's
 * play URL to playUrl.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class SearchActivity extends BasePlayerActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<MyListView> {

	private EditText mSearh_et;
	private PullToRefreshListView mListView;
	private NewsListAdapter mAdapter;
	private ArrayList<NewsInfo> mNewsList;
	/**
	 * True for the first page of a query so LoadTask clears old results; LoadTask sets it back to
	 * false afterward, so later pulls append.
	 */
	private boolean isNewSearch = true;
	/**
	 * The URL LoadTask fetches; it is copied from mNextPageInfo before each load because parsing
	 * overwrites the next-page link.
	 */
	private String currentPageUrl;
	private NextPageInfo mNextPageInfo;
	private AsyncImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private ProgressBar mWait_pb;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; only the two search
	 * triggers check it, onRefresh does not.
	 */
	private boolean isLoading = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_search;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.search, this, this,
				R.string.app_name);
	}

	@Override
	protected void initBase() {

		mImageLoader = new AsyncImageLoader();
		mInflater = LayoutInflater.from(this);

		mSearh_et = getTitleModel().getSearch_et();
		mSearh_et.setOnEditorActionListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_content_search);
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_search);
		TextView tv = (TextView) findViewById(R.id.tv_empty_search);
		// tv_empty_search is shown whenever mNewsList is empty, for example before the first
		// search.
		mListView.setEmptyView(tv);
		mNewsList = new ArrayList<NewsInfo>();
		// Starts with an empty next page, so a pull before any search takes the end-of-list branch
		// in onRefresh.
		mNextPageInfo = new NextPageInfo("");
		mAdapter = new NewsListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_search_title:
			// A tap while loading is ignored, and the trimmed query must have at least two
			// characters; for example " a " trims to "a" and shows count_large_two.
			if (!isLoading) {
				if (!NetworkUtils.isOpenNetwork(this)) {
					ModelUtils.showNoNetToast(this);
				} else {
					if (!"".equals(mSearh_et.getText().toString().trim())) {

						if (mSearh_et.getText().toString().trim().length() < 2) {
							ModelUtils.showToast(this, R.string.count_large_two);
							return;
						}
						isNewSearch = true;
						mNextPageInfo = new NextPageInfo(
								WAPI.get_search_list_url(mSearh_et.getText()
										.toString().trim()));
						currentPageUrl = mNextPageInfo.getNextPage();
						mWait_pb.setVisibility(View.VISIBLE);
						doSearch();

					}
				}
			}

			break;
		}

	}

	/**
	 * Same flow as the search button but without the two-character check, so a one-character query
	 * is sent. Returning false lets the editor's default action still run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (!isLoading) {
			if (!NetworkUtils.isOpenNetwork(this)) {
				ModelUtils.showNoNetToast(this);
			} else {
				if (!"".equals(mSearh_et.getText().toString().trim())) {
					isNewSearch = true;
					mNextPageInfo = new NextPageInfo(
							WAPI.get_search_list_url(mSearh_et.getText()
									.toString().trim()));
					currentPageUrl = mNextPageInfo.getNextPage();
					mWait_pb.setVisibility(View.VISIBLE);
					doSearch();
				}
			}
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!NetworkUtils.isOpenNetwork(this)) {
			ModelUtils.showNoNetToast(this);
		} else {
			Intent i = new Intent();
			i.setClass(this, NewsDetailActivity.class);
			// Row positions here run one ahead of mNewsList indexes because the list counts a
			// leading row before the items; tapping the first result gives position 1 and opens
			// mNewsList.get(0).
			i.putExtra("newsInfo", mNewsList.get(position - 1));
			startToActivity(i);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
		// An empty next-page link means the last parse found no further page, or that no search
		// has run yet.
		if ("".equals(mNextPageInfo.getNextPage())) {
			// no more pages: finish the refresh after a short delay
			new Thread() {

				@Override
				public void run() {
					try {
						// The one-second sleep runs on a worker thread, and the view changes are
						// posted back through runOnUiThread because views may only be touched on
						// the UI thread.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mWait_pb.setVisibility(View.GONE);
							ModelUtils.showToast(SearchActivity.this,
									R.string.the_end);
							mListView.onRefreshComplete();
						}
					});

				}

			}.start();

		} else {
			// Moves to the page link recorded by the previous parse before loading.
			currentPageUrl = mNextPageInfo.getNextPage();
			doSearch();
		}
	}

	private void doSearch() {
		// Hides the keyboard before every load, pull-refresh loads included.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearh_et.getWindowToken(), 0);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Built fresh in each task's doInBackground and merged into mNewsList only in
		 * onPostExecute, so the adapter's list changes only on the UI thread.
		 */
		private ArrayList<NewsInfo> dataList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Fetches with a 10000 timeout; the parse then fills dataList and writes the next page
			// link into mNextPageInfo, which the activity shares.
			String scontent = WAPI.get_content_from_remote_url(currentPageUrl,
					10000);
			dataList = new ArrayList<NewsInfo>();
			WAPI.parse_search_list_content(scontent, dataList, mNextPageInfo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A new search clears old results and scrolls to the top; otherwise the page is
			// appended below the current rows.
			if (isNewSearch) {

				mNewsList.clear();
			}
			mNewsList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			if (isNewSearch) {
				mListView.scrollTo(0, 0);

			}
			mListView.onRefreshComplete();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
			// Resetting both flags makes the next pull append and allows new searches again.
			isNewSearch = false;
			isLoading = false;
		}

	}

	private class NewsListAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return mNewsList.size();

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the NewsInfo; the code here reads mNewsList
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsHolder holder;

			// Recycled rows keep their NewsHolder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new NewsHolder();
				convertView = mInflater.inflate(R.layout.list_item_news, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.publishtime = (TextView) convertView
						.findViewById(R.id.tv_publishtime);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.iv_thumb);
				holder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);
				holder.play = (Button) convertView.findViewById(R.id.btn_play);
				convertView.setTag(holder);
			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			NewsInfo newsinfo = mNewsList.get(position);

			holder.title.setText(newsinfo.title);
			holder.publishtime.setText(newsinfo.publishtime);
			String imageurl = newsinfo.thumburl;
			// A null or empty thumbnail URL falls back to default_thumb.
			if (imageurl != null && !"".equals(imageurl)) {
				mImageLoader.LoadImage(imageurl, holder.thumb);
			} else {
				holder.thumb.setImageResource(R.drawable.default_thumb);
			}
			// Only "video" rows get click handlers on play and thumbnail, each tagged with its
			// NewsInfo so onClick can reach the play URL.
			if ("video".equals(newsinfo.type)) {
				holder.play.setVisibility(View.VISIBLE);
				holder.dv.setVisibility(View.VISIBLE);
				holder.play.setTag(newsinfo);
				holder.thumb.setTag(newsinfo);
				holder.play.setOnClickListener(this);
				holder.thumb.setOnClickListener(this);
			} else {
				holder.play.setVisibility(View.GONE);
				holder.dv.setVisibility(View.GONE);
				holder.thumb.setClickable(false);
			}
			return convertView;

		}

		@Override
		public void onClick(View v) {
			// Both the play button and the thumbnail of a video row land here; the tag set in
			// getView supplies the item.
			if (!NetworkUtils.isOpenNetwork(SearchActivity.this)) {
				ModelUtils.showNoNetToast(SearchActivity.this);
			} else {
				NewsInfo ni = (NewsInfo) v.getTag();
				playUrl(ni.playurl);
			}
		}

		private class NewsHolder {

			private ImageView dv;
			private Button play;
			private TextView title;
			private TextView publishtime;
			private ImageView thumb;

		}

	}
}
