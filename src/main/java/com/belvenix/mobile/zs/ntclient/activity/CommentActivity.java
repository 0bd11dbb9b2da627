/*
 * Shows the comments on one news item in a pull-to-refresh list and lets a logged-in user post a
 * new comment. initBase reads the NewsInfo and start page from the launching Intent, builds the
 * first page address and connects the list to CommentAdapter. onCreate then starts
 * LoadCommentTask, and each later pull loads mNextPageInfo's next page until that address is
 * empty. Posting goes through SendCommentTask. It is gated by the login state that checkLogin
 * reads from the local database, and that state is read again when the login screen returns.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.CommentInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论界面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<MyListView>, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	/**
	 * Request code for the login screen opened from the login dialog; onActivityResult rechecks
	 * login for any request code, so it is not compared there.
	 */
	public static final int TOLOGIN = 10000;
	
	/**
	 * Comment page to start from, taken from the Intent extra page with a default of 1; it is used
	 * only to build the first page address.
	 */
	private int page;
	/**
	 * Cached result of checkLogin; onClick reads it to choose between the login dialog and
	 * sending.
	 */
	private boolean isLogin;
	private String mUsername;
	/**
	 * Rows shown by CommentAdapter; it grows page by page in LoadCommentTask and is never cleared
	 * here.
	 */
	private List<CommentInfo> mList;
	private NewsInfo mNewsInfo;
	/**
	 * Holds the address of the next comment page; LoadCommentTask passes it to the comment parser,
	 * and an empty next page means there is nothing more to load.
	 */
	private NextPageInfo mNextPageInfo;
	private CommentAdapter mAdapter;
	private MySQliteOpenHelper mHelper;

	private LayoutInflater mInflater;

	private Button mSend_btn;
	private EditText mEditText;

	private ProgressBar mWait_pb;
	private PullToRefreshListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mWait_pb is assigned in initBase, so this line relies on initBase having run inside
		// super.onCreate; the spinner stays up until the first page arrives.
		mWait_pb.setVisibility(View.VISIBLE);
		new LoadCommentTask().execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_comment;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.comment);
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);

		// 检查是否登陆
		checkLogin();

		// 找到控件
		mSend_btn = (Button) findViewById(R.id.comment_btn_send);
		mSend_btn.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);

		mNewsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		page = getIntent().getIntExtra("page", 1);
		// For fid 12 and page 1 this gives ...?json=get_category_posts&id=12&page=1; the newsInfo
		// extra must be present, because reading fid from a null NewsInfo throws.
		mNextPageInfo = new NextPageInfo("http://comments.tvstation.example/"
				+ "?json=get_category_posts&id=" + mNewsInfo.fid + "&page="
				+ page);

		mWait_pb = (ProgressBar) findViewById(R.id.pb_comment);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_content_comment);
		mEditText = (EditText) findViewById(R.id.comment_edit_send);

		mList = new ArrayList<CommentInfo>();
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从登陆界面返回后重新检查登陆状态
		checkLogin();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_title) {
			finishCurrentActivity();
		}
		if (!NetworkUtils.isOpenNetwork(this)) {
			ModelUtils.showNoNetToast(this);
			return;
		} else if (id == R.id.comment_btn_send) {
			if (!isLogin) { // 未登陆
				ModelUtils.showToLoginDialog(this, this);
			} else {
				// Only completely empty text is rejected; text made only of spaces is still sent.
				if ("".equals(mEditText.getText().toString()))
					ModelUtils.showToast(this, R.string.comment_not_null);
				else {// 发送评论
					new SendCommentTask().execute();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
		// An empty next-page address means the last page is already shown.
		if ("".equals(mNextPageInfo.getNextPage())) {
			// Waits one second off the UI thread, then switches back, because the spinner, toast
			// and onRefreshComplete must run on the UI thread.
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
							ModelUtils.showToast(CommentActivity.this,
									R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();

		} else {
			new LoadCommentTask().execute();
		}
	}

	/**
	 * Any button other than index 1 opens Log1Activity for a result under TOLOGIN; when it
	 * returns, onActivityResult rechecks login.
	 */
	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int which) {
		// 去登陆
		if (which != 1)
			startToActivityForResult(new Intent(this, Log1Activity.class),
					TOLOGIN);
	}

	/**
	 * The login state comes from the username stored through MySQliteOpenHelper; an empty string
	 * means logged out. The method sets isLogin and also returns it.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		if (!"".equals(mUsername))
			isLogin = true;
		else
			isLogin = false;
		return isLogin;
	}

	/**
	 * Posts the text in mEditText as a comment on mNewsInfo.id. onPreExecute disables the send
	 * button and removes its listener, and onPostExecute restores both, so only one send runs at a
	 * time.
	 */
	private class SendCommentTask extends AsyncTask<Object, Void, Void> {
		private String scontent;
		private HashMap<String, String> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSend_btn.setEnabled(false);
			mSend_btn.setOnClickListener(null);

			mWait_pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();
			String content = mEditText.getText().toString();
			String userId = mHelper.getUserid();
			LogUtils.printInfo("123", "content is " + content + " , fid is "
					+ mNewsInfo.fid + " , tid is " + mNewsInfo.id
					+ " , uid is " + userId + " , username is " + mUsername);
			try {
				// 摇摇机用户以其编号作为邮箱地址，普通用户以用户ID生成虚拟邮箱
				if (mHelper.getShakeId() == null || mHelper.getShakeId().equals("")) {
					scontent = WAPI.get_content_from_remote_url1(
							"http://comments.tvstation.example/"
									+ "?json=submit_comment&post_id="
									+ mNewsInfo.id + "&name="
									+ URLEncoder.encode(mHelper.getUsername(), "utf-8") + "&email="
									+ mHelper.getUserid() + "@appmaker.example"
									+ "&content="
									+ URLEncoder.encode(content, "utf-8"),
							40000);
				} else {
					scontent = WAPI.get_content_from_remote_url1(
							"http://comments.tvstation.example/"
									+ "?json=submit_comment&post_id="
									+ mNewsInfo.id + "&name="
									+ URLEncoder.encode(mHelper.getUsername(), "utf-8") + "&email="
									+ mHelper.getShakeId()
									+ "&content="
									+ URLEncoder.encode(content, "utf-8"),
							40000);
				}
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, scontent stays null and onPostExecute reports failure.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null != scontent) {
				// Any response containing pending or ok counts as accepted; only then is the input
				// cleared, so failed text stays in the box for another try.
				if (scontent.contains("pending") || scontent.contains("ok")) {
					mEditText.setText("");
					scontent = "发送成功，请等待审核";
				} else {
					scontent = getString(R.string.send_fail_);
				}
			} else {
				scontent = getString(R.string.send_fail_);
			}

			// Sending is re-enabled on every outcome, whether it succeeded or failed.
			mSend_btn.setEnabled(true);
			mSend_btn.setOnClickListener(CommentActivity.this);
			mWait_pb.setVisibility(View.GONE);

			ModelUtils.showToast(CommentActivity.this, scontent);
		}
	}

	private class LoadCommentTask extends AsyncTask<Object, Void, Void> {
		private ArrayList<CommentInfo> dataList;

		@Override
		protected Void doInBackground(Object... params) {
			LogUtils.printError("123", "\ufffd\ufffd\ufffd\u06f5\ufffd\u05b7:" + mNextPageInfo.getNextPage());
			// Fetches whatever address mNextPageInfo holds at this moment; the parser receives the
			// same object together with mNewsInfo.id.
			String scontent = WAPI.get_content_from_remote_url(
					mNextPageInfo.getNextPage(), 4000);

			dataList = new ArrayList<CommentInfo>();
			WAPI.parse_comment_detail_list_content(scontent, dataList,
					mNextPageInfo, mNewsInfo.id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Pages are appended, never replaced, so each pull adds the next page below the ones
			// already shown. The list changes only on the UI thread, where the adapter reads it.
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			// Hides the spinner shown by onCreate if it is still visible.
			if (mWait_pb.isShown())
				mWait_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论ListView的adapter，继承父类BaseAdapter<br>
	 * 类:CommentAdapter extends BaseAdapter
	 */
	private class CommentAdapter extends BaseAdapter {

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
			// Row ids are just positions and do not identify comments.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated and its three text views are cached in a Holder; a recycled
			// row reuses the Holder stored in its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.list_item_comment,
						null);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.item_com_con);
				holder.txt_publishtime = (TextView) convertView
						.findViewById(R.id.item_com_publishtime);
				holder.txt_username = (TextView) convertView
						.findViewById(R.id.item_com_username);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			CommentInfo info = mList.get(position);

			holder.txt_content.setText(info.content);
			holder.txt_publishtime.setText(info.publishtime);

			String usernametemp = info.userName;
			// Names longer than 4 characters keep their first 3 and last 4 characters around ****,
			// so alexander99 becomes ale****er99; names of 4 or fewer characters, and null, are
			// shown as they are.
			if (null != usernametemp && usernametemp.length() > 4)
				usernametemp = usernametemp.substring(0, 3) + "****"
						+ usernametemp.substring(usernametemp.length() - 4,
								usernametemp.length());

			holder.txt_username.setText(usernametemp);
			return convertView;
		}

		/**
		 * 优化ListView时要用到的ViewHolder<br>
		 * 类:Holder
		 */
		private class Holder {
			TextView txt_content;
			TextView txt_publishtime;
			TextView txt_username;
		}
	}
}
