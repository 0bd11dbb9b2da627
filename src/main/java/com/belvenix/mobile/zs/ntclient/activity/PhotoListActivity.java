/*
 * Shows a pull-to-refresh list of picture news items, each row with a title, a picture count and
 * up to three preview thumbnails. One shared NextPageInfo holds the address of the page to fetch.
 * Startup and pull-down reset it to page 1 and run a load task tagged "up", which replaces the
 * list; pull-up runs a task tagged "down", which appends. The task fetches and parses off the UI
 * thread, then merges into mList, refreshes the adapter and closes both the refresh indicator and
 * the wait spinner. Tapping a row opens PhotoDetailActivity with that item.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<MyListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private ArrayList<NewsInfo> mList;
	private PhotoListAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * Address of the next page to fetch; replaced on every pull-down, and read by both the load
	 * task and the pull-up end check.
	 */
	private NextPageInfo mNextPageInfo;
	private ProgressBar mWait_pb;

	private AsyncImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner covers the first load only and relies on initBase having already assigned
		// mWait_pb; onPostExecute hides it once data arrives.
		mWait_pb.setVisibility(View.VISIBLE);

		mNextPageInfo = new NextPageInfo(
				"http://news.example:80/plugin.php?id=nantong_source:api_get_articles&fid=71&page=1");

		new PhotoListLoadTask("up").execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_photolist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.photo_news);
	}

	@Override
	protected void initBase() {
		mInflater = LayoutInflater.from(this);
		mImageLoader = new AsyncImageLoader();
		// The adapter reads mList directly, so the list must exist before setAdapter and before
		// any load task finishes.
		mList = new ArrayList<NewsInfo>();
		mAdapter = new PhotoListAdapter();
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_photolist);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_content_photolist);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// Pull-down always restarts from page 1, and the "up" tag makes the finished task clear
		// existing rows before adding the new ones.
		mNextPageInfo = new NextPageInfo(
				"http://news.example:80/plugin.php?id=nantong_source:api_get_articles&fid=71&page=1");
		new PhotoListLoadTask("up").execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// An empty next-page address means the last page was already loaded, so no request is
		// made; the refresh is finished as if a load had completed.
		if ("".equals(mNextPageInfo.getNextPage())) {
			// The wait runs on a plain thread and the view work is posted back with runOnUiThread,
			// because view methods must run on the main thread; the indicator closes about one
			// second after the pull.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							mWait_pb.setVisibility(View.GONE);
							ModelUtils.showToast(PhotoListActivity.this,
									R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();
		} else {
			new PhotoListLoadTask("down").execute();
		}
	}

	/**
	 * Backed directly by mList with no copy, so every change to mList must be followed by
	 * notifyDataSetChanged on the UI thread, as onPostExecute does.
	 */
	private class PhotoListAdapter extends BaseAdapter {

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
			// Ids are plain positions, so they shift whenever rows are cleared and reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PicturesHolder holder = null;
			// Rows are recycled: a row is inflated and its child views cached in a PicturesHolder
			// tag only when no old row is passed in.
			if (convertView == null) {
				holder = new PicturesHolder();
				convertView = mInflater.inflate(R.layout.list_item_pictures,
						null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.picnum = (TextView) convertView.findViewById(R.id.tv_picnum);
				holder.preview1 = (ImageView) convertView.findViewById(R.id.iv_preview1);
				holder.preview2 = (ImageView) convertView.findViewById(R.id.iv_preview2);
				holder.preview3 = (ImageView) convertView.findViewById(R.id.iv_preview3);
				convertView.setTag(holder);
			} else {
				holder = (PicturesHolder) convertView.getTag();
			}

			final NewsInfo newsinfo = mList.get(position);
			holder.title.setText(newsinfo.title);
			holder.picnum.setText(newsinfo.picnum+"\u037c");
			// All three previews are hidden first so a recycled row never keeps thumbnails from
			// its previous item; for pictures "a,b" only preview1 and preview2 become visible
			// again and preview3 stays hidden.
			holder.preview1.setVisibility(View.INVISIBLE);
			holder.preview2.setVisibility(View.INVISIBLE);
			holder.preview3.setVisibility(View.INVISIBLE);
			
			// pictures is a comma-separated list of image addresses; only the first three are
			// shown and any further ones are ignored.
			String previewimages = newsinfo.pictures;
			if( previewimages!=null && !"".equals(previewimages) ){
				String[] imgUrl = previewimages.split(",");
				if(imgUrl.length>0){
					holder.preview1.setVisibility(View.VISIBLE);
					// The placeholder is set before the asynchronous load so a recycled view does
					// not show the old bitmap while the new one is fetched.
					holder.preview1.setImageResource(R.drawable.loading_thumb);
					mImageLoader.LoadSmallImage(imgUrl[0], holder.preview1);
				}
				if(imgUrl.length>1){
					holder.preview2.setVisibility(View.VISIBLE);
					holder.preview2.setImageResource(R.drawable.loading_thumb);
					mImageLoader.LoadSmallImage(imgUrl[1], holder.preview2);
				}
				if(imgUrl.length>2){
					holder.preview3.setVisibility(View.VISIBLE);
					holder.preview3.setImageResource(R.drawable.loading_thumb);
					mImageLoader.LoadSmallImage(imgUrl[2], holder.preview3);
				}
			}

			return convertView;
		}

		private class PicturesHolder {
			TextView title;
			TextView picnum;
			ImageView preview1;
			ImageView preview2;
			ImageView preview3;
		}
	}

	/**
	 * Loads one page in the background; position is "up" for a fresh load that replaces the rows
	 * and "down" for appending the next page.
	 */
	private class PhotoListLoadTask extends AsyncTask<Object, Void, Void> {

		private String position = "";
		private ArrayList<NewsInfo> dataList;

		public PhotoListLoadTask(String position) {
			this.position = position;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the UI thread; the address comes from the shared mNextPageInfo, and 10000
			// is passed as the timeout argument.
			String scontent = WAPI.get_content_from_remote_url(
					mNextPageInfo.getNextPage(),
					10000);
			dataList = new ArrayList<NewsInfo>();
			// The parser fills dataList and also receives mNextPageInfo; pull-up later reads
			// getNextPage from this same object to decide whether another page exists.
			WAPI.parse_picture_detail_list_content(scontent, dataList,
					mNextPageInfo);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// mList is changed only here, on the UI thread and after the fetch, so the adapter
			// never sees a half-filled list.
			if ("up".equals(position))
				mList.clear();
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(PhotoListActivity.this, PhotoDetailActivity.class);
		// The list position is one higher than the mList index, so the subtraction assumes one
		// header row ahead of the data: tapping position 1 opens mList.get(0).
		i.putExtra("newsInfo", mList.get(position - 1));
		i.putExtra("position", 0);
		startToActivity(i);
	}
}
