/*
 * Collects a phone number for an SMS verification step guarded by an image code. GetCheckCodeTask
 * fetches an image code on start and on each refresh, storing the code value from the response in
 * netCheckCode and loading its image. Pressing the get button runs judgeInput, which requires a
 * phone number and a typed code equal to netCheckCode; only then, and only with a network,
 * GetSMSCheckCodeTask posts the number and, on success, opens TelephoneActivity2 with it and
 * closes this screen.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.shake.CheckCodeResponse;
import com.belvenix.mobile.zs.ntclient.model.shake.RegisterResponse;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

public class TelephoneActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mTelephone_et,mCheckCode_et;
	private Button mGetButton,mRefreshButton;
	private ImageView mCheckCode_iv;
	private AsyncImageLoader mImageLoader;
	
	private String IMEI,mTelephone,mLocalCheckCode,mCheckCode,netCheckCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new GetCheckCodeTask().execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_telephone;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other,this,this,"");
	}

	@Override
	protected void initBase() {
		mImageLoader = new AsyncImageLoader();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// IMEI is checked in GetCheckCodeTask.onPostExecute; when it is null or empty the code is
		// not stored, so judgeInput cannot pass.
		IMEI = tm.getDeviceId();
		
		mTelephone_et = (EditText) findViewById(R.id.edt_telephone);
		mCheckCode_et = (EditText) findViewById(R.id.edt_checkcode);
		mCheckCode_iv = (ImageView) findViewById(R.id.iv_checkcode_telephone);
		mGetButton = (Button) findViewById(R.id.btn_get_telephone);
		mGetButton.setOnClickListener(this);
		mRefreshButton = (Button) findViewById(R.id.btn_refresh_telephone);
		mRefreshButton.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		// Drops the reference to the loaded code image before the activity is torn down.
		mCheckCode_iv.setImageBitmap(null);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_get_telephone://获取短信验证码
			if( judgeInput()){
				if(NetworkUtils.isOpenNetwork(this)){
					new GetSMSCheckCodeTask().execute();
				}else{
					ModelUtils.showNoNetToast(this);
				}
			}
			break;
		case R.id.btn_refresh_telephone:
			if(NetworkUtils.isOpenNetwork(this)){
				new GetCheckCodeTask().execute();//刷新验证码
			}else{
				ModelUtils.showNoNetToast(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when both fields are filled and the typed code equals netCheckCode; each
	 * failing step shows a toast and stops. It also stores mTelephone, which GetSMSCheckCodeTask
	 * reads, so it must run before that task starts.
	 */
	private boolean judgeInput() {
		boolean result = false;
		mTelephone =  mTelephone_et.getText().toString();
		if("".equals(mTelephone)){
			ModelUtils.showToast(this, "");
		}else{
			mLocalCheckCode = mCheckCode_et.getText().toString();
			if("".equals(mLocalCheckCode)){
				ModelUtils.showToast(this, "");
			}else{
				// netCheckCode stays null until a code response has been accepted, so input typed
				// before any code arrives is rejected.
				if(netCheckCode != null && mLocalCheckCode.equals(netCheckCode)){
					result = true;
				}else{
					ModelUtils.showToast(this, "");
				}
			}
		}
		return result;
	}

	private class GetCheckCodeTask extends AsyncTask<Object, Void, Void>{

		CheckCodeResponse checkCodeResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkCodeResponse = new CheckCodeResponse();
			// Refresh stays disabled until onPostExecute, so it cannot start another code request
			// while one is running, and the old image is cleared so it is not shown beside a new
			// code.
			mRefreshButton.setEnabled(false);
			mCheckCode_iv.setImageBitmap(null);//清空图片
		}
		@Override
		protected Void doInBackground(Object... params) {
			String api = "http://shake.example/plugin.php?id=cutv_shake:api_get_verify_code";
			String content = WAPI.get_content_from_remote_url(api, 4000);
			WAPI.parse_checkcode(checkCodeResponse, content);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mRefreshButton.setEnabled(true);
			if(IMEI==null || "".equals(IMEI)){
				ModelUtils.showToast(TelephoneActivity.this, "");
			}else{
				if(checkCodeResponse!=null && "".equals(checkCodeResponse.status)){
					// A failure while storing the code or starting the image load is caught and
					// reported with a toast instead of ending the activity.
					try {
						netCheckCode = checkCodeResponse.code;
						mImageLoader.LoadImage(checkCodeResponse.codeurl, mCheckCode_iv);
					} catch (Exception e) {
						e.printStackTrace();
						ModelUtils.showToast(TelephoneActivity.this, "");
					}
				}else if(checkCodeResponse!=null && "".equals(checkCodeResponse.status)){
					ModelUtils.showToast(TelephoneActivity.this, checkCodeResponse.message);
				}
			}
		}
		
	}
	
	private class GetSMSCheckCodeTask extends AsyncTask<Object, Void, Void>{
		RegisterResponse registerResponse;
		ProgressDialog progressDialog; 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(TelephoneActivity.this,"", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", true, false); 
		}
		@Override
		protected Void doInBackground(Object... params) {
			registerResponse = new RegisterResponse();
			
			// The body is a single form field: "mobile=" followed by the number exactly as typed,
			// with no encoding applied here.
			String input = "mobile=" + mTelephone;
			String api = "http://shake.example/plugin.php?id=cutv_shake:api_get_verify_sms";
			String json = WAPI.postParamDes(api, input);
			WAPI.parse_checkcode_sms(registerResponse, json);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first, whatever the server returned.
			progressDialog.dismiss();
			if(registerResponse != null && "".equals(registerResponse.status)){
				//跳转到下一个页面
					Intent intent = new Intent(TelephoneActivity.this, TelephoneActivity2.class);
					// The number is passed on under "mobile" for the next step; finish() removes
					// this screen so Back does not return to it.
					intent.putExtra("mobile", mTelephone);
					startToActivity(intent);
					finish();
			}else if(registerResponse != null && "".equals(registerResponse.status)){
				ModelUtils.showToast(TelephoneActivity.this, registerResponse.message);
			}
		}
		
	}
}
