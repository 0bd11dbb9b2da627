/*
 * Sets up a shared title bar inside an activity. The constructors look up the bar's views by id
 * and set the title text. Then, depending on the TitleOfActivity value passed in, they show or
 * hide buttons, set button backgrounds and attach one click listener. Both constructors end in
 * setListenerAndVisible, which reads the fields they have just assigned, so that call must stay
 * last. The getters hand out the search field, the title text and the submit button so the
 * activity can change them later.
 */
package com.belvenix.mobile.zs.ntclient.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.mobile.jrwz.R;

public class TitleModel {
	/**
	 * One listener serves every button, so it has to tell clicks apart by the view it receives.
	 */
	private View.OnClickListener mListener;
	private TitleOfActivity mWhich;
	private Button btn_upload_title1;
	private EditText mSearch_et;
	private Button mSearch_btn, mUpLoad_btn, mBack_btn, mLogo_btn, mUpLoad_btn1;
	private Button mUpLoad_submit,btn_upload_set;
	private TextView mTitle_tv;
	private Context context;
	private LinearLayout ll_main;
	public EditText getSearch_et() {
		return mSearch_et;
	}

	public TextView getTitle_tv() {
		return mTitle_tv;
	}

	
	
	public Button getUpload_btn() {
		return mUpLoad_submit;
	}

	/** 标题状态 */
	public enum TitleOfActivity {
		/**
		 * Each value picks one branch in setListenerAndVisible; other has no branch of its own and
		 * only gets the back-button listener.
		 */
		main, search, uploadlist, myupload, addfile, other ,wlwz
	}

	/**
	 * The activity's layout must already contain these ids; the title view is used immediately, so
	 * if it is missing the constructor fails. Here titile is a string resource id passed to
	 * setText(int).
	 */
	public TitleModel(TitleOfActivity which, Activity activity,
			View.OnClickListener listener, int titile) {
		this.mWhich = which;
		this.mListener = listener;
		mTitle_tv = (TextView) activity.findViewById(R.id.tv_title_title);
		mTitle_tv.setText(titile);
		context = activity;
		mSearch_et = (EditText) activity.findViewById(R.id.et_search_title);
		mBack_btn = (Button) activity.findViewById(R.id.btn_back_title);
		mLogo_btn = (Button) activity.findViewById(R.id.btn_logo_title);
		mSearch_btn = (Button) activity.findViewById(R.id.btn_search_title);
		mUpLoad_btn = (Button) activity.findViewById(R.id.btn_upload_title);
		mUpLoad_submit = (Button) activity.findViewById(R.id.btn_upload_submit);
		btn_upload_set = (Button)activity.findViewById(R.id.btn_upload_set);
		ll_main = (LinearLayout) activity.findViewById(R.id.ll_main);
		mUpLoad_btn1 = (Button)activity.findViewById(R.id.btn_upload_title1);
		setListenerAndVisible();
	}

	/**
	 * Does the same as the constructor above but takes the title as literal text, and it does not
	 * assign context.
	 */
	public TitleModel(TitleOfActivity which, Activity activity,
			View.OnClickListener listener, String titile) {
		this.mWhich = which;
		this.mListener = listener;
		mTitle_tv = (TextView) activity.findViewById(R.id.tv_title_title);
		mTitle_tv.setText(titile);
		mSearch_et = (EditText) activity.findViewById(R.id.et_search_title);
		mBack_btn = (Button) activity.findViewById(R.id.btn_back_title);
		mLogo_btn = (Button) activity.findViewById(R.id.btn_logo_title);
		mSearch_btn = (Button) activity.findViewById(R.id.btn_search_title);
		mUpLoad_btn = (Button) activity.findViewById(R.id.btn_upload_title);
		mUpLoad_submit = (Button) activity.findViewById(R.id.btn_upload_submit);
		mUpLoad_btn1 = (Button)activity.findViewById(R.id.btn_upload_title1);
		btn_upload_set = (Button)activity.findViewById(R.id.btn_upload_set);
		ll_main = (LinearLayout) activity.findViewById(R.id.ll_main);
		setListenerAndVisible();
	}

	private void setListenerAndVisible() {
		// Only views named in a branch change; all others keep the visibility set by the layout.
		if (mWhich == TitleOfActivity.main) {
			// The main screen shows the logo in place of back, and no back listener is attached.
			mBack_btn.setVisibility(View.GONE);
			mLogo_btn.setVisibility(View.VISIBLE);
			mSearch_btn.setVisibility(View.VISIBLE);
			mLogo_btn.setOnClickListener(mListener);
			mSearch_btn.setOnClickListener(mListener);
		} else if (mWhich == TitleOfActivity.search) {
			// The search box replaces the title text; back keeps its layout visibility but still
			// gets the listener.
			mTitle_tv.setVisibility(View.GONE);
			mSearch_btn.setVisibility(View.VISIBLE);
			mSearch_et.setVisibility(View.VISIBLE);
			mBack_btn.setOnClickListener(mListener);
			mSearch_btn.setOnClickListener(mListener);
		} else if (mWhich == TitleOfActivity.uploadlist) {
			// Back and the first upload button are shown, and logo and search are hidden.
			mBack_btn.setVisibility(View.VISIBLE);
			mLogo_btn.setVisibility(View.GONE);
			mSearch_btn.setVisibility(View.GONE);
			mUpLoad_btn.setVisibility(View.VISIBLE);
			mUpLoad_btn.setBackgroundResource(R.drawable.upload);
			mBack_btn.setOnClickListener(mListener);
			mUpLoad_btn.setOnClickListener(mListener);
		} else if (mWhich == TitleOfActivity.myupload) {
			// myupload and wlwz differ only in that myupload gives btn_upload_set the delete
			// background; both show ll_main and the second upload button.
			ll_main.setVisibility(View.VISIBLE);
			mBack_btn.setOnClickListener(mListener);
			mUpLoad_btn1.setVisibility(View.VISIBLE);
			btn_upload_set.setOnClickListener(mListener);
			btn_upload_set.setBackgroundResource(R.drawable.delete_title);
			mUpLoad_btn1.setBackgroundResource(R.drawable.upload);
			mUpLoad_btn1.setOnClickListener(mListener);
			mBack_btn.setOnClickListener(mListener);
		} else if (mWhich == TitleOfActivity.addfile) {
			// The submit button is shown and the first upload button is hidden.
			mUpLoad_submit.setVisibility(View.VISIBLE);
			mBack_btn.setOnClickListener(mListener);
			mUpLoad_submit.setBackgroundResource(R.drawable.myupload);
			mUpLoad_submit.setOnClickListener(mListener);
			mUpLoad_btn.setVisibility(View.GONE);
			mBack_btn.setOnClickListener(mListener);
		} else if(mWhich == TitleOfActivity.wlwz){
			ll_main.setVisibility(View.VISIBLE);
			mBack_btn.setOnClickListener(mListener);
			mUpLoad_btn1.setVisibility(View.VISIBLE);
			btn_upload_set.setOnClickListener(mListener);
			mUpLoad_btn1.setBackgroundResource(R.drawable.upload);
			mUpLoad_btn1.setOnClickListener(mListener);
			mBack_btn.setOnClickListener(mListener);
		} else {
			// Covers other and any value without a branch above; only the back button gets the
			// listener.
			mBack_btn.setOnClickListener(mListener);
		}
	}

}
