/*
 * Draws poll results. Each answer gets a row with a checked or unchecked icon and the answer text,
 * then a two-part horizontal bar with a percentage over it. All inputs come from intent extras:
 * the poll NewsInfo, the VoteDetail answer list, the chosen answer id and a fromlist flag. When
 * fromlist is false, one vote is added to both the total and the chosen answer's count before any
 * ratio is computed.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.VoteDetail;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.renmeza.mobile.jrwz.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class VoteCompActivity extends BaseActivity implements View.OnClickListener, ImageSwitchWall.OnItemClickListener{
	private int width;
	/**
	 * Vote count that every percentage is divided by: comment_count, plus one when not fromlist.
	 */
	private int total;
	/**
	 * Answer id of the user's choice, matched against each VoteDetail's polla_aid.
	 */
	private Integer choose;
	private TextView tv_title,tv_status,tv_ren,tv_time;
	private LinearLayout ll_check;
	private ArrayList<VoteDetail> voteDetail;
	private NewsInfo mNewsInfo;
	private boolean fromlist=false;
	@Override
	public void onItemClick(ViewGroup vg, View v, int position) {
		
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

	@Override
	protected int setLayout() {
		return R.layout.activity_votecomp;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "投票");
	}

	@Override
	protected void initBase() {
		mNewsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		voteDetail = (ArrayList<VoteDetail>) getIntent().getSerializableExtra("VoteDetail");
		// choose must be present, since it is unboxed with intValue in the loop below.
		choose = (Integer)getIntent().getSerializableExtra("choose");
		fromlist = getIntent().getBooleanExtra("fromlist", false);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_ren = (TextView) findViewById(R.id.tv_ren);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		tv_title.setText(mNewsInfo.title);
		if(fromlist){
			// comment_count is parsed as an integer. With "9", total is 9 when coming from the
			// list and 10 otherwise.
			total= Integer.valueOf(mNewsInfo.comment_count);
		}else{
			total=Integer.valueOf(mNewsInfo.comment_count)+1;
		}
		tv_ren.setText((total)+"人");
		tv_time.setText(mNewsInfo.publishtime);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, which sets the length of each bar.
		width = wm.getDefaultDisplay().getWidth();
		int max=0;
		String longestAnswer=null;
		for(VoteDetail vt:voteDetail){
			vt.getPolla_qid();
			if(vt.getPolla_answers().length()>max){
				longestAnswer = vt.getPolla_answers();
			}
		}
		TextView tv = new TextView(this);
		tv.setText(longestAnswer);
		LinearLayout answerRow = new LinearLayout(this);
		for(VoteDetail vt:voteDetail){
			answerRow = new LinearLayout(this);
			answerRow.setOrientation(LinearLayout.HORIZONTAL);
			ImageView iv = new ImageView(this);
			// The chosen answer gets the checked icon and, unless its count came after the vote
			// (fromlist), the vote just cast.
			if(vt.getPolla_aid().intValue()==choose.intValue()){
				if(!fromlist){
					// This increment happens before voted is computed below, so the chosen
					// answer's share includes the new vote; a count of "4" becomes "5".
					vt.setPolla_votes((Integer.valueOf(vt.getPolla_votes())+1)+"");
				}
				iv.setBackgroundResource(R.drawable.vote_check);
			}else{
				iv.setBackgroundResource(R.drawable.vote_nocheck);
			}
			answerRow.addView(iv);
			TextView answerView=new TextView(this);
			answerView.setText(vt.getPolla_answers());
			answerRow.addView(answerView);
			ll_check.addView(answerRow);
			
			LinearLayout l2 = new LinearLayout(this);
			l2.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout votedBar = new LinearLayout(this);
			LinearLayout bar =new LinearLayout(this);
			LinearLayout restBar =new LinearLayout(this);
			
			// Odd answer ids get a blue voted bar and even ones red: aid 3 is blue, aid 4 red.
			switch (vt.getPolla_aid()%2) {
			case 1:
				votedBar.setBackgroundColor(getResources().getColor(R.color.blue));
				break;
			default:
				votedBar.setBackgroundColor(getResources().getColor(com.caltedex.simplehall.R.color.f_12_red));
				break;
			}
			// Share of total as a fraction; 3 votes out of 10 give 0.3.
			double voted= (double)(Integer.valueOf(vt.getPolla_votes()))/total;
			// Forty pixels are subtracted for the 20-pixel padding on each side. With width 720
			// and voted 0.3, votedWidth = 680 * 0.3 = 204 and restWidth = 476; each bar is 30 px high.
			double votedWidth = (width-40)*voted;
			double restWidth = (width-40)*(1-voted);
			bar.addView(votedBar,new ViewGroup.LayoutParams((int)votedWidth, 30));
			restBar.setBackgroundColor(getResources().getColor(R.color.white));
			bar.addView(restBar, new ViewGroup.LayoutParams((int)restWidth, 30));
			bar.setPadding(20, 0, 20, 0);
			FrameLayout frame = new FrameLayout(this);
			frame.addView(bar);
			TextView percentView = new TextView(this);
			// Percent format with at most two decimals: 0.3 prints as 30% and 1/3 as 33.33%, with
			// separators from the default locale.
			NumberFormat fmt = NumberFormat.getPercentInstance();
			fmt.setMaximumFractionDigits(2);
			String text = fmt.format(voted);
			percentView.setText(text);
			// The percentage text is centred over the bar inside the same FrameLayout.
			frame.addView(percentView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			ll_check.addView(frame);	
		}	
	}
}
