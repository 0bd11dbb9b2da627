/*
 * Shows a paged, pull-to-refresh list of news posts and opens a post's detail screen on tap.
 * UpLoadTask fetches the page that mNextPageInfo points at, parses it into NewsInfo items and
 * either replaces or extends mList, which UpLoadListAdapter renders. Pulling down resets to the
 * first page and reloads; pulling up fetches the next page if one remains. The upload title button
 * needs a stored username; without one a login dialog leads to Log1Activity, and login state is
 * re-read when that screen returns.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;
import java.util.List;

public class UploadListActivity extends BasePlayerActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<MyListView>,
		AdapterView.OnItemClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private PullToRefreshListView mListView;

	private AsyncImageLoader mImageLoader;

	/**
	 * Backing list for the adapter; after initBase creates it, it is changed only in
	 * UpLoadTask.onPostExecute on the UI thread.
	 */
	private List<NewsInfo> mList;

	private ProgressBar mWait_pb;

	private LayoutInflater mInflater;

	private UpLoadListAdapter mAdapter;

	/**
	 * Request code for Log1Activity; onActivityResult re-checks login without looking at it.
	 */
	public static final int TOLOGIN = 10000;

	private MySQliteOpenHelper mHelper;
	private String mUsername;
	private boolean isLogin;

	/**
	 * Holds the address of the next page to fetch; UpLoadTask passes it to the parser with the
	 * data, and onPullUpToRefresh reads getNextPage from it to decide whether more can be loaded.
	 */
	private NextPageInfo mNextPageInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mWait_pb and mList are assigned in initBase, so this code relies on initBase having run
		// inside super.onCreate.
		super.onCreate(savedInstanceState);

		mWait_pb.setVisibility(View.VISIBLE);
		mNextPageInfo = new NextPageInfo(
				"http://news.example/?json=get_category_posts&id=8&page=1");


		new UpLoadTask("").execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_uploadlistnew;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.uploadlist, this, this, "");
	}

	@Override
	protected void initBase() {
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_uploadlist);
		mImageLoader = new AsyncImageLoader();
		
		mInflater = LayoutInflater.from(this);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_content_uploadlist);

		mList = new ArrayList<NewsInfo>();
		mAdapter = new UpLoadListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mHelper = new MySQliteOpenHelper(this);

		
		checkLogin();
	};

	/**
	 * Runs whenever a started-for-result screen returns, whatever its codes, so isLogin follows a
	 * login made in Log1Activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		checkLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;

		case R.id.btn_upload_title:
			if (!isLogin) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				Intent intent = new Intent(this, MyUploadActivity.class);
				startToActivity(intent);
			}

			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.setClass(this, NewsDetailActivity.class);
		// List positions are one ahead of mList indexes, so position 1 is mList index 0. The page
		// number assumes ten posts per page: position 1 gives page 1, and position 11 gives index
		// 10 and page 2.
		i.putExtra("newsInfo", mList.get(position - 1));
		i.putExtra("page", (position - 1) / 10 + 1);
		startToActivity(i);
	}

	/**
	 * Loads one page in the background with a 4000 ms timeout. The tag decides the merge: onCreate
	 * and pull-down use the reset tag, so onPostExecute clears mList first; pull-up passes "down"
	 * and the page is appended.
	 */
	private class UpLoadTask extends AsyncTask<Object, Void, Void> {

		private String position = "";
		private ArrayList<NewsInfo> dataList;

		public UpLoadTask(String position) {
			this.position = position;
		}

		@Override
		protected Void doInBackground(Object... params) {

			String scontent = WAPI.get_content_from_remote_url(
					mNextPageInfo.getNextPage(),
					4000);
			dataList = new ArrayList<NewsInfo>();
			WAPI.parse_fwz_detail_list_content(scontent, dataList,
					mNextPageInfo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ("".equals(position)) {
				mList.clear();
			}
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			// Closes the pull indicator whichever direction started the task; the progress bar is
			// hidden only if it is still showing from the first load.
			mListView.onRefreshComplete();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}

	}

	private class UpLoadListAdapter extends BaseAdapter implements
			View.OnClickListener {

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

		/**
		 * Rows are recycled: a new row is inflated and its views cached in a NewsHolder tag only
		 * when convertView is null. Each field, including the video marker's visibility, is set on
		 * every call, so a reused row never keeps the previous item's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsHolder newsHolder;
			if (convertView == null) {
				newsHolder = new NewsHolder();
				convertView = mInflater.inflate(R.layout.list_item_newup, null);
				newsHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				newsHolder.yuedu = (TextView) convertView
						.findViewById(R.id.tv_yuedu);

				newsHolder.publishtime = (TextView) convertView
						.findViewById(R.id.tv_publishtime);

				newsHolder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);



				convertView.setTag(newsHolder);
			} else {
				newsHolder = (NewsHolder) convertView.getTag();
			}

			NewsInfo newsinfo = mList.get(position);
			newsHolder.title.setText(newsinfo.title);


			newsHolder.publishtime.setText(newsinfo.publishtime);
			newsHolder.yuedu.setText(newsinfo.comment_count);

			if ("video".equals(newsinfo.type)) {
				newsHolder.dv.setVisibility(View.VISIBLE);
			} else {
				newsHolder.dv.setVisibility(View.GONE);
			}

			return convertView;

		}

		private class NewsHolder {
			RelativeLayout main_rel;
			ImageView thumb, dv;
			TextView title, yuedu, publishtime;
		}

		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isOpenNetwork(UploadListActivity.this)) {
				ModelUtils.showNoNetToast(UploadListActivity.this);
				return;
			}

			NewsInfo ni = (NewsInfo) v.getTag();
			playUrl(ni.downurl);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {

		// Rebuilds mNextPageInfo at page 1 before starting a reset-tag task, so the refreshed list
		// starts from the first page again.
		mNextPageInfo = new NextPageInfo(
				"http://news.example/?json=get_category_posts&id=8&page=1");
		new UpLoadTask("").execute();
		if (mWait_pb.isShown()) {
			mWait_pb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// With no next page, a thread waits one second before completing the refresh, so the
		// pull-up indicator shows briefly instead of vanishing; onRefreshComplete touches views,
		// hence runOnUiThread.
		if ("".equals(mNextPageInfo.getNextPage())) {
			new Thread() {
				public void run() {
					super.run();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						public void run() {
							if (mWait_pb.isShown()) {
								mWait_pb.setVisibility(View.GONE);
							}
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();
		} else {
			new UpLoadTask("down").execute();
		}
	}


	@Override
	public void onMyAlertDialogButtonClicked(View v,
			AlertDialog alertDialog, int dialogItem) {
		// Every dialog item except 1 opens login for a result, so onActivityResult can refresh
		// isLogin afterwards.
		if (dialogItem != 1) {
			Intent intent = new Intent();
			intent.setClass(this, Log1Activity.class);
			startToActivityForResult(intent, TOLOGIN);
		}
	}

	/**
	 * Sets isLogin from whether the database returns a non-empty username; it runs on init and
	 * after every returned result.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		if (!"".equals(mUsername)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}

}
