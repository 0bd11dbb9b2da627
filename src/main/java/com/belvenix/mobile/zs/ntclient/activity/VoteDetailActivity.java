/*
 * Shows one poll's answer options and submits the user's vote. NewsLoadTask downloads the poll
 * detail for the NewsInfo passed in the launching Intent. It turns each parsed VoteDetail into a
 * RadioButton whose view id is the answer id, and the group's listener records that id. Pressing
 * btn_lan_2 posts the vote on a background thread, which reports back to the main thread through
 * myhandler: what 1 for success, 2 otherwise. On success the choice is saved to preferences and
 * VoteCompActivity is opened with the options and the choice; on failure the controls are
 * re-enabled.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.VoteDetail;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class VoteDetailActivity extends BaseActivity implements
		View.OnClickListener, ImageSwitchWall.OnItemClickListener {

	private TextView tv_status;

	private TextView tv_time;

	private TextView tv_ren;

	private TextView tv_title;

	private RadioGroup ll_check;

	private Button btn_lan_2;

	private MySQliteOpenHelper mHelper;

	private ProgressDialog dProgressDialog;

	/**
	 * True only once at least one option has loaded and while no vote upload is running; it gates
	 * the submit button.
	 */
	private boolean canclick = false;
	
	/**
	 * Set once any option is checked; until then submission is refused with a toast.
	 */
	private boolean ifchose = false;

	/**
	 * The checked RadioButton id, which equals the chosen answer's aid; null until an option is
	 * picked.
	 */
	protected Integer chooose;

	private String scontent1;

	/**
	 * Parsed poll options, filled on the background thread and read on the main thread after the
	 * task completes.
	 */
	private ArrayList<VoteDetail> vt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new NewsLoadTask().execute();
		ll_check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				chooose = checkedId;
				tv_ren.setText(mNewsInfo.comment_count + "人");
				ifchose = true;

			}
		});
	}

	private class NewsLoadTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {

			scontent1 = WAPI.get_content_from_remote_url(
					"http://portal.example/?json=poll/get_poll_detail&poll_id="
							+ mNewsInfo.id, 10000);
			vt = new ArrayList<VoteDetail>();
			WAPI.parse_vote_detail_content(scontent1, vt);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no parsed options canclick stays false, so the submit button silently does
			// nothing.
			if (vt.size() > 0) {
				ll_check.removeAllViews();
				for (VoteDetail v : vt) {
					RadioButton ckb = new RadioButton(
							VoteDetailActivity.this);
					// The answer id becomes the view id, so onCheckedChanged receives the aid
					// directly as checkedId.
					ckb.setId(v.getPolla_aid());
					ckb.setText(v.getPolla_answers());

					ll_check.addView(ckb);
				}
				canclick = true;
			}
		};
	}

	@Override
	public void onItemClick(ViewGroup parent, View v, int position) {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back_title) {
			finishCurrentActivity();
		} else if (id == R.id.btn_lan_2) {

			if (canclick) {
				if(ifchose){
				dProgressDialog = new ProgressDialog(this);
				dProgressDialog.setTitle("提示");
				dProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dProgressDialog.setCancelable(false);
				dProgressDialog.setMessage("正在上传投票数据，请耐心等待。。。");
				dProgressDialog.show();
				// mythread is passed as a Runnable to a fresh Thread, so after a failure the same
				// run() can be started again.
				new Thread(mythread).start();
				// The controls stay locked until myhandler either leaves the screen or re-enables
				// them.
				btn_lan_2.setClickable(false);
				ll_check.setClickable(false);
				ll_check.setFocusable(false);
				ll_check.setEnabled(false);
				canclick = false;
				}else{
					Toast.makeText(VoteDetailActivity.this, "请勾选答案后再提交!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	
	/**
	 * Created with no Looper argument during activity construction on the main thread, so messages
	 * from mythread are handled on the UI thread, where views and dialogs may be touched.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dProgressDialog != null && dProgressDialog.isShowing()) {
					dProgressDialog.cancel();
				}
				Intent i = new Intent();
				i.setClass(VoteDetailActivity.this, VoteCompActivity.class);

				i.putExtra("newsInfo", mNewsInfo);
				i.putExtra("VoteDetail", vt);
				i.putExtra("choose", chooose);
				startToActivity(i);
				// Marks this poll as voted for the current user id, and stores the chosen aid as a
				// string under a per-poll key.
				PreferenceData.putMQBoolean(VoteDetailActivity.this, "vote"
						+ mNewsInfo.id + "," + mHelper.getUserid(), true);
				PreferenceData.putMQString(VoteDetailActivity.this, "vote,"
						+ mNewsInfo.id, "" + chooose);
				finish();
				break;

			default:
				if (dProgressDialog != null && dProgressDialog.isShowing()) {
					dProgressDialog.cancel();
				}
				Toast.makeText(VoteDetailActivity.this, "投票失败！", Toast.LENGTH_SHORT).show();
				// Failure reverses the lock set in onClick so the user can try again.
				btn_lan_2.setClickable(true);
				ll_check.setEnabled(true);
				canclick = true;
			}
		};
	};

	private Thread mythread = new Thread() {
		public void run() {
	Looper.prepare();
	String scontent = WAPI
	.get_content_from_remote_url(
			"http://portal.example/?json=poll/vote_poll&poll_id="
					+ mNewsInfo.id+"&poll_aid="+chooose.intValue(), 8000);
			// A null response and a response lacking the quoted token "ok" both count as failure
			// (what 2).
			if (scontent != null) {
				if (scontent.contains("\"ok\"")) {
					myhandler.sendEmptyMessage(1);
				} else {
					myhandler.sendEmptyMessage(2);
				}
			} else {
				myhandler.sendEmptyMessage(2);
			}
			Looper.myLooper().quit();
			Looper.loop();

		};
	};

	private NewsInfo mNewsInfo;

	@Override
	protected int setLayout() {
		return R.layout.activity_votedetail;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "投票");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		mNewsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_ren = (TextView) findViewById(R.id.tv_ren);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_check = (RadioGroup) findViewById(R.id.ll_check);
		btn_lan_2 = (Button) findViewById(R.id.btn_lan_2);
		btn_lan_2.setOnClickListener(this);
		tv_title.setText(mNewsInfo.title);
		tv_ren.setText(mNewsInfo.comment_count + "人");
		tv_time.setText(mNewsInfo.publishtime);
	}

}
