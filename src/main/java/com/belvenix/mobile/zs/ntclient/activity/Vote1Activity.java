/*
 * Shows a paged, pull-to-refresh list of polls and sends a tapped poll either to a voting screen
 * or to a results screen. UpLoadTask fetches a page from the URL held in mNextPageInfo off the UI
 * thread. Back on the UI thread it either replaces mList ("up") or appends to it ("down") and
 * notifies UpLoadListAdapter, which renders mList. Pull-down and every resume reset mNextPageInfo
 * to the first page, and pull-up fetches the next page unless getNextPage is empty. A tap needs a
 * username from MySQliteOpenHelper; after that, a per-poll, per-user preference flag picks the
 * route, and the results route first loads poll details with NewsLoadTask.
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
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.VoteDetail;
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

/**
 * 投票列表
 * 
 */
public class Vote1Activity extends BasePlayerActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<MyListView>, AdapterView.OnItemClickListener ,MyAlertDialog.OnMyAlertDialogButtonClickedListener{
	/**
	 * Poll picked in onItemClick for the results route. NewsLoadTask reads its id in the
	 * background and forwards it, so it must be set before the task is executed.
	 */
	public NewsInfo mNewsInfo = new NewsInfo();
	/** listview列表 */
	private PullToRefreshListView mListView;
	/** listview列表适配器 */
	private UpLoadListAdapter mAdapter;
	/** 加载新闻列表内容用得json参数 */
	private NextPageInfo mNextPageInfo;
	/**
	 * First-page URL of the poll list. Every NextPageInfo here is built from it, which is how a
	 * refresh restarts at page one.
	 */
	private static final String POLL_LIST = "http://portal.example/?json=poll/get_poll_list";
	/** 新闻列表数组对象 */
	private List<NewsInfo> mList;

	private ProgressBar mWait_pb;
	private LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;
	/**
	 * Cached result of checkLogin, refreshed in initBase and on every onResume, so a login
	 * finished in Log1Activity takes effect once this screen resumes.
	 */
	private boolean isLogin ;
	private MySQliteOpenHelper mHelper;
	/**
	 * Request code used when starting Log1Activity from the login dialog.
	 */
	public static final int TOLOGIN = 10000;
	private String mUsername;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWait_pb.setVisibility(View.VISIBLE);
		mNextPageInfo = new NextPageInfo(POLL_LIST);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. "up" clears mList, so returning to this screen reloads the list
		// from its first page instead of appending to it.
		mNextPageInfo = new NextPageInfo(POLL_LIST);
		new UpLoadTask("up").execute();
		checkLogin();
	}
	@Override
	protected int setLayout() {
		return R.layout.activity_uploadlist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "投票");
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
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// Starting again from POLL_LIST makes the "up" task below fetch page one and replace the
		// list rather than append to it.
		mNextPageInfo = new NextPageInfo(POLL_LIST);
		new UpLoadTask("up").execute();
		// Hides the wait bar shown since onCreate if it is still up, so it does not stay over the
		// list once the user is pulling.
		if (mWait_pb.isShown()) {
			mWait_pb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// 上拉添加下一页的内容
		if("".equals(mNextPageInfo.getNextPage())){
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Vote1Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ModelUtils.showToast(Vote1Activity.this, R.string.the_end);
							mListView.onRefreshComplete();		
						}
					});
				}
			}.start();
		}else{
			// Otherwise the task loads the next page's URL and appends its polls to mList.
			new UpLoadTask("down").execute();
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	/**点击新闻列表项目事件*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();		
		// Without a username the tap only opens the login prompt, whose buttons come back to
		// onMyAlertDialogButtonClicked.
		if(!isLogin){
			ModelUtils.showToLoginDialog(this, this);
		}else{
			// List positions are one ahead of mList indices, so position 1 maps to mList.get(0).
			// The flag key joins the poll id and user id: id 12 and user 7 give "vote12,7". A true
			// flag takes the results route through NewsLoadTask; a false or absent flag (default
			// false) opens VoteDetailActivity with the poll.
			if(PreferenceData.getMQBoolean(this, "vote"+mList.get(position - 1).id+","+mHelper.getUserid(), false)){
				mNewsInfo = mList.get(position - 1);
				new NewsLoadTask().execute();
			}else{
				i.setClass(Vote1Activity.this, VoteDetailActivity.class);
				i.putExtra("newsInfo", mList.get(position - 1));
				startToActivity(i);
			}
		}			
	}
	/** listview 适配器 */
	private class UpLoadListAdapter extends BaseAdapter implements
			View.OnClickListener {
		@Override
		public int getCount() {
			// Row count follows mList, which after initBase is only changed in
			// UpLoadTask.onPostExecute, just before notifyDataSetChanged.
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
			NewsHolder holder = null;
			// Recycled rows keep their NewsHolder in the view tag, so the findViewById lookups run
			// once per inflated row.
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
			// Rows with a non-empty thumbnail URL show the image area and load the picture
			// asynchronously. Other rows reset the image to the default before hiding the area, so
			// a recycled row does not keep an earlier poll's picture.
			if (null != imageurl && !"".equals(imageurl)) {
				holder.main_rel.setVisibility(View.VISIBLE);
				mImageLoader.LoadSmallImage(imageurl, holder.thumb);
			} else {
				holder.thumb.setImageResource(R.drawable.default_thumb);
				holder.main_rel.setVisibility(View.GONE);
			}
			// Video rows store their NewsInfo on the thumbnail so onClick below can read downurl
			// from the tapped view.
			if ("video".equals(newsinfo.type)) {
				holder.dv.setVisibility(View.VISIBLE);
				holder.thumb.setTag(newsinfo);
				holder.thumb.setOnClickListener(this);
			} else {
				holder.dv.setVisibility(View.GONE);
				holder.thumb.setClickable(false);
			}
			return convertView;
		}

		/** holder class */
		private class NewsHolder {
			TextView title;
			TextView publishtime;
			TextView yuedu;
			ImageView thumb;
			ImageView dv;
			RelativeLayout main_rel;
		}

		@Override
		public void onClick(View v) {
			// Playback is only attempted when the network is open; otherwise a no-network toast is
			// shown.
			if (!NetworkUtils.isOpenNetwork(Vote1Activity.this)) {
				ModelUtils.showNoNetToast(Vote1Activity.this);
			} else {
				NewsInfo ni = (NewsInfo) v.getTag();
				playUrl(ni.downurl);
			}
		}

	}

	/** 异步加载新闻列表listview内容 */
	private class UpLoadTask extends AsyncTask<Object, Void, Void> {
		/**
		 * "up" replaces mList with the fetched page; any other value, such as "down", appends to
		 * it.
		 */
		private String position = "";
		private ArrayList<NewsInfo> dataList;
		public UpLoadTask(String position){
			this.position = position;
		}
		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the UI thread and reads the shared mNextPageInfo. The parser receives the
			// same object that onPullUpToRefresh later checks with getNextPage.
			String scontent = WAPI.get_content_from_remote_url(mNextPageInfo
					.getNextPage(), 4000);
			// A fresh list for each task, so results are only merged into mList on the UI thread
			// in onPostExecute.
			dataList = new ArrayList<NewsInfo>();
			WAPI.parse_vote_detail_list_content(scontent, dataList,
					mNextPageInfo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if("up".equals(position)){
				mList.clear();
			}
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			// Ends the pull-to-refresh state in both directions, including the first load started
			// from onResume.
			mListView.onRefreshComplete();

			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}

	}
	/**新闻详情路由任务 */
	private class NewsLoadTask extends AsyncTask<Object, Void, Void> {
		private ArrayList<VoteDetail> vt;
		@Override
		protected Void doInBackground(Object... params) {
			// Fetches details of the poll held in mNewsInfo; the id is read when the task runs,
			// after onItemClick has set mNewsInfo.
			String scontent = WAPI.get_content_from_remote_url("http://portal.example/?json=poll/get_poll_detail&poll_id="
					+mNewsInfo.id, 10000);
			vt = new ArrayList<VoteDetail>();
			WAPI.parse_vote_detail_content(scontent, vt);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent i = new Intent();
			i.setClass(Vote1Activity.this, VoteCompActivity.class);
			i.putExtra("newsInfo", mNewsInfo);
			i.putExtra("VoteDetail", vt);
			// With fromlist true, VoteCompActivity adds nothing to the total or to the chosen
			// answer's count.
			i.putExtra("fromlist",true);
			// The chosen answer id comes from preference key "vote," plus the poll id (id 12 gives
			// "vote,12") and defaults to "1". Integer.valueOf throws NumberFormatException if the
			// stored text is not an integer.
			i.putExtra("choose",Integer.valueOf(PreferenceData.getMQString(Vote1Activity.this, "vote,"+mNewsInfo.id, "1")));
			startToActivity(i);
		}
	}
	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,int index) {
		// Every button except index 1 starts Log1Activity with TOLOGIN; index 1 does nothing here.
		if (index != 1) {
			Intent i = new Intent(this,Log1Activity.class);
			startToActivityForResult(i, TOLOGIN);
		}
	}
	/**
	 * An empty username counts as logged out. The result is stored in isLogin and also returned.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		if("".equals(mUsername)){
			isLogin = false;
		}else{
			isLogin = true;
		}
		return isLogin;
	}
}
