/*
 * Shows a pull-to-refresh list of comments for a fixed post and lets a logged-in user submit a new
 * one. LoadCommentTask fetches the URL held in mNextPageInfo and replaces the whole list with the
 * fetched items before the adapter redraws. Pulling to refresh loads again, or shows an
 * end-of-list toast when the next-page URL is empty. Sending requires a non-empty username in the
 * local database. SendCommentTask posts the text and, on an accepted reply, resets mNextPageInfo
 * to the first page and reloads; checkLogin is rerun in onStart so a return from the login screen
 * takes effect.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.CommentInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WZFirstFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<MyListView>, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	public static final int TOLOGIN = 10000;
	private PullToRefreshListView mListView;
	private CommentAdapter mAdapter;
	private List<CommentInfo> mList;
	private MySQliteOpenHelper mHelper;
	private boolean isLogin;
	private ProgressBar mWait_pb;
	private LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;
	private EditText edt;
	private Button btn_tw;
	private String cookie;
	private String nonce;
	private String mUsername;
	private NextPageInfo mNextPageInfo;
	/**
	 * Starting URL, used at creation and again after a successful comment to restart paging.
	 */
	private static final String FIRST_PAGE = "http://portal.example/?json=get_category_posts&id=12&page=1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wzfirst_fragment,
				container, false);
		initbase(view);
		mNextPageInfo = new NextPageInfo(FIRST_PAGE);
		new LoadCommentTask().execute();
		return view;
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Any button other than index 1 opens the login screen.
		if (index != 1) {
			getActivity().startActivity(
					new Intent(getActivity(), Log1Activity.class));
		}
	}

	String status11;

	@Override
	public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
		// 下一页为空，就不加载了
		if ("".equals(mNextPageInfo.getNextPage())) {
			// Captured before the background thread starts, so the delayed callback has an
			// Activity to post to.
			final Activity activity = getActivity();
			// Runs off the main thread so the sleep does not block the UI; every view update is
			// posted back with runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					try {
						// 模拟等待时间，否则没有开闭动画
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mWait_pb.setVisibility(View.GONE);
							ModelUtils
									.showToast(activity, R.string.the_end);
							mListView.onRefreshComplete();
						}

					});
				}
			}.start();
		} else {
			new LoadCommentTask().execute();
		}
	}

	// 检查是否登录
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		// An empty username means not logged in; the result is cached in isLogin, which onClick
		// reads.
		if (!"".equals(mUsername)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}

	private void initbase(View view) {
		mHelper = new MySQliteOpenHelper(getActivity());
		mWait_pb = (ProgressBar) view.findViewById(R.id.pb_wait_uploadlist);
		mImageLoader = new AsyncImageLoader();
		mInflater = LayoutInflater.from(getActivity());
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_content_comment);
		mList = new ArrayList<CommentInfo>();
		isLogin = checkLogin();
		edt = (EditText) view.findViewById(R.id.edt);
		btn_tw = (Button) view.findViewById(R.id.btn_tw);
		btn_tw.setOnClickListener(this);
		premList = new ArrayList<CommentInfo>();
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rechecked on every start, so logging in through Log1Activity and coming back enables
		// sending without recreating the view.
		checkLogin();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 发送评论信息
		case R.id.btn_tw:
			if (!isLogin) {
				ModelUtils.showToLoginDialog(getActivity(), this);
			} else {
				// Only an exactly empty string is rejected; whitespace-only text is still sent.
				if ("".equals(edt.getText().toString())) {
					ModelUtils.showToast(getActivity(),  R.string.comment_not_null);
				} else {
					new SendCommentTask().execute();
				}
			}
			break;

		default:
			break;
		}
	}

	private List<CommentInfo> premList;

	private class LoadCommentTask extends AsyncTask<Object, Void, Void> {
		private ArrayList<CommentInfo> dataList;

		@Override
		protected Void doInBackground(Object... params) {
			LogUtils.printError("123", "\ufffd\ufffd\ufffd\u06f5\ufffd\u05b7:"+mNextPageInfo.getNextPage());
			String scontent = WAPI.get_content_from_remote_url(mNextPageInfo.getNextPage(),4000);
			dataList = new ArrayList<CommentInfo>();
			// mNextPageInfo is handed to the parser along with dataList, and onRefresh later reads
			// its next-page URL to decide whether to fetch again; 158 matches the post_id in
			// SendCommentTask's URL.
			WAPI.parse_comment_detail_list_content1(scontent, dataList, mNextPageInfo,158);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is cleared before adding, so each load shows only the items just fetched
			// rather than appending to the earlier page.
			mList.clear();
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			// Hides the wait spinner after a load completes, including the first one.
			if (mWait_pb.isShown()) {
				mWait_pb.setVisibility(View.GONE);
			}
		}
	}

	private class SendCommentTask extends AsyncTask<Object, Void, Void> {
		private String scontent;
		private HashMap<String, String> map;
		/**
		 * Taken when the task is constructed on the main thread, so onPostExecute can build
		 * strings and toasts with it.
		 */
		private Activity activity = getActivity();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button and removing its listener both stop a second send while this
			// one runs; onPostExecute restores both.
			btn_tw.setEnabled(false);
			btn_tw.setOnClickListener(null);
			mWait_pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();

			String content = edt.getText().toString();

			String userId = mHelper.getUserid();

				try {
					// Only the comment text is URL-encoded as UTF-8; if the encoding call throws,
					// scontent stays null and onPostExecute reports failure.
					scontent = WAPI.get_content_from_remote_url1(
							"http://portal.example/?json=submit_comment&post_id=158&name=" + mHelper.getUsername()
									+ "&email="+mHelper.getUserid()+"@mail.example&content="+URLEncoder.encode(content, "utf-8") , 40000);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (scontent != null) {
				// Either "pending" or "ok" in the reply counts as accepted; scontent is then
				// reused as the toast text.
				if (scontent.contains("pending")||scontent.contains("ok")) {
					edt.setText("");
					scontent = "发送成功，请等待审核";
					// Paging restarts from the first page, so the reload shows the list from the
					// top.
					mNextPageInfo = new NextPageInfo(FIRST_PAGE);
					new LoadCommentTask().execute();
				} else {
					scontent = activity.getString(R.string.send_fail_);
				}
			} else {
				scontent = activity.getString(R.string.send_fail_);
			}
			// Runs on every outcome, undoing onPreExecute.
			btn_tw.setEnabled(true);
			btn_tw.setOnClickListener(WZFirstFragment.this);
			mWait_pb.setVisibility(View.GONE);
			ModelUtils.showToast(activity, scontent);
		}
	}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// View-holder reuse: the three TextViews are looked up once per inflated row and
			// recovered from the tag on recycled rows.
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
			} else {
				holder = (Holder) convertView.getTag();
			}

			CommentInfo info = mList.get(position);

			holder.txt_content.setText(info.content);
			holder.txt_publishtime.setText(info.publishtime);
			String usernametemp = info.userName;
			// 用户名只显示前三位和后四位
			if (usernametemp != null && usernametemp.length() > 4) {
				usernametemp = usernametemp.substring(0, 3) + "****"
						+ usernametemp.substring(usernametemp.length() - 4,
								usernametemp.length());
			}
			holder.txt_username.setText(usernametemp);
			return convertView;
		}

		private class Holder {
			TextView txt_content;
			TextView txt_publishtime;

			TextView txt_username;

		}
	}

}
