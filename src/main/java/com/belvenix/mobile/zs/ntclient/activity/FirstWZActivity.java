/*
 * Shows a pull-to-refresh list of news items fetched one page at a time from a remote feed.
 * mNextPageInfo carries the address of the next page between requests. Pulling down resets it to
 * the first page and replaces the list, and pulling up appends the next page or shows an end
 * notice when there is none. Tapping a row opens NewsDetailActivity, and tapping the thumbnail of
 * a video item plays it. The upload button in the title bar needs a login, which is judged from
 * the local database; otherwise a dialog offers the login screen, and the check runs again when
 * that screen returns.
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

/***
 * 往期说
 */
public class FirstWZActivity extends BasePlayerActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<MyListView>,
		AdapterView.OnItemClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	/**
	 * Shown only for the first load, and hidden when any load finishes or a pull starts.
	 */
	private ProgressBar mWait_pb;
	private AsyncImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private PullToRefreshListView mListView;
	private UpLoadListAdapter mAdapter;
	/**
	 * Backs the adapter, and is changed only in UpLoadTask.onPostExecute.
	 */
	private List<NewsInfo> mList;
	/**
	 * Holds the address for the next fetch. The parser updates it after each page, and an empty
	 * next page means there are no more pages.
	 */
	private NextPageInfo mNextPageInfo;
	/**
	 * Request code for the login screen.
	 */
	public final static int TOLOGIN = 10000;
	private MySQliteOpenHelper mHelper;
	private boolean isLogin;
	private String mUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWait_pb is assigned only in initBase, so this line needs initBase to have run inside
		// super.onCreate.
		mWait_pb.setVisibility(View.VISIBLE);
		mNextPageInfo = new NextPageInfo(
				"http://feed.example/?json=get_category_posts&id=3&page=1");
		// "up" makes the first result replace the empty list.
		new UpLoadTask("up").execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_uploadlist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "往期回顾");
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

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Runs after any returning activity, not only after TOLOGIN, so the login state is always
		// fresh.
		checkLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_upload_title:
			// isLogin is set by checkLogin in initBase and again when the login screen returns.
			if (!isLogin) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				Intent intent = new Intent(this, MyUploadActivity.class);
				startToActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	private class UpLoadListAdapter extends BaseAdapter implements
			View.OnClickListener {

		@Override
		public int getCount() {
			return FirstWZActivity.this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return FirstWZActivity.this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder from its tag when Android passes back a recycled view, so
		 * findViewById runs only once per row view.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NewsHolder holder;
			if (convertView == null) {
				holder = new NewsHolder();
				convertView = mInflater.inflate(R.layout.list_item_news, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.publishtime = (TextView) convertView
						.findViewById(R.id.tv_publishtime);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.iv_thumb);
				holder.main_rel = (RelativeLayout) convertView
						.findViewById(R.id.main_rel);
				holder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);
				holder.yuedu = (TextView) convertView
						.findViewById(R.id.tv_yuedu);
				convertView.setTag(holder);
			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			NewsInfo newsinfo = mList.get(position);
			holder.title.setText(newsinfo.title);
			holder.publishtime.setText(newsinfo.publishtime);
			holder.yuedu.setText(newsinfo.comment_count);
			String imageurl = newsinfo.thumburl;
			// Rows with no thumbnail address hide the image area. Setting the default image stops
			// a recycled row from keeping an earlier picture.
			if (imageurl != null && !"".equals(imageurl)) {
				holder.main_rel.setVisibility(View.VISIBLE);
				mImageLoader.LoadSmallImage(imageurl, holder.thumb);
			} else {
				holder.thumb.setImageResource(R.drawable.default_thumb);
				holder.main_rel.setVisibility(View.GONE);
			}
			if ("video".equals(newsinfo.type)) {
				holder.dv.setVisibility(View.VISIBLE);
				// The item goes in the tag so that the shared onClick below can find the address
				// to play.
				holder.thumb.setTag(newsinfo);
				holder.thumb.setOnClickListener(this);
			} else {
				holder.dv.setVisibility(View.GONE);
				holder.thumb.setClickable(false);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Shows a no-network toast instead of trying to play when no network is open.
			if (!NetworkUtils.isOpenNetwork(FirstWZActivity.this)) {
				ModelUtils.showNoNetToast(FirstWZActivity.this);
			} else {
				NewsInfo ni = (NewsInfo) v.getTag();
				playUrl(ni.downurl);
			}
		}

		private class NewsHolder {
			TextView title;
			TextView publishtime;
			ImageView thumb;
			ImageView dv;
			RelativeLayout main_rel;
			TextView yuedu;
		}

	}

	private class UpLoadTask extends AsyncTask<Object, Void, Void> {
		/**
		 * "up" replaces the list, and any other value appends to it.
		 */
		private String position = "";
		private ArrayList<NewsInfo> dataList;

		public UpLoadTask(String position) {
			this.position = position;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The blocking network read runs here, off the UI thread.
			String scontent = WAPI.get_content_from_remote_url(
					mNextPageInfo.getNextPage(), 4000);
			dataList = new ArrayList<NewsInfo>();
			// Fills dataList and writes the following page's address into mNextPageInfo for the
			// next pull.
			WAPI.parse_fwz_detail_list_content(scontent, dataList,
					mNextPageInfo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "up" means a pull-down refresh, so the list restarts from page 1. Any other value
			// adds the new page to the end. The list changes only on the UI thread.
			if ("up".equals(position)) {
				mList.clear();
			}
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			// Ends the pull indicator whether or not the page brought any items.
			mListView.onRefreshComplete();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		i.setClass(this, NewsDetailActivity.class);
		// Item indexes are one less than the row position. The page assumes ten items per page:
		// position 1 gives index 0 and page 1, and position 11 gives index 10 and page 2.
		i.putExtra("newsInfo", mList.get(position - 1));
		i.putExtra("page", (position - 1) / 10 + 1);
		startToActivity(i);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// Starts paging over from the first page before fetching.
		mNextPageInfo = new NextPageInfo(
				"http://feed.example/?json=get_category_posts&id=3&page=1");
		new UpLoadTask("up").execute();
		if (mWait_pb.isShown()) {
			mWait_pb.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// With no next page, nothing is fetched. A thread waits one second, then shows the end
		// toast and ends the pull on the UI thread, since views may only be touched there.
		if ("".equals(mNextPageInfo.getNextPage())) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FirstWZActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ModelUtils
									.showToast(FirstWZActivity.this, R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				};
			}.start();
		} else {
			// Fetches the page stored by the last parse and appends it.
			new UpLoadTask("down").execute();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 登录提示对话框按钮的点击事件处理
	 * 
	 */
	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Button index 1 does nothing here, and any other index opens the login screen for a
		// result under TOLOGIN.
		switch (index) {
		case 1:
			break;
		default:// 立即登录
			startToActivityForResult(new Intent(this, Log1Activity.class),
					TOLOGIN);
		}
	}

	/**
	 * 查看登录状态
	 */
	private boolean checkLogin() {
		// The login state depends only on whether a non-empty user name is stored. The result is
		// also cached in isLogin for onClick.
		mUsername = mHelper.getUsername();
		if (!"".equals(mUsername)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}
}
