/*
 * Registration form with username, password and e-mail fields that reports success back to the
 * calling activity. A click on the register button first checks for a network, then doRegist
 * validates the input and starts RegisterTask, which sends the values to the server and parses the
 * reply into a map. On status "ok" the activity returns the username with result code
 * REGIST_SUCCESS and closes; otherwise the server message is shown.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.MyUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;

/**在app中注册
 *
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code given to setResult on success, so the caller must compare against this value
	 * rather than RESULT_OK.
	 */
	public static final int REGIST_SUCCESS = 10000;
	private Button mRegist_btn;
	private EditText mUsername_et, mPassword_et, mEmail_et;
	private String mUsername, mPassword, mEmail;

	private MySQliteOpenHelper mHelper;

	@Override
	protected int setLayout() {
		return R.layout.activity_regist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.regist);
	}

	@Override
	protected void initBase() {
		mRegist_btn = (Button) findViewById(R.id.btn_register);
		mRegist_btn.setOnClickListener(this);
		mHelper = new MySQliteOpenHelper(this);
		mUsername_et = (EditText) findViewById(R.id.edt_username);
		mPassword_et = (EditText) findViewById(R.id.edt_pwd);
		mEmail_et = (EditText) findViewById(R.id.edt_email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			this.finishCurrentActivity();
			break;
		case R.id.btn_register:
			// Without a network nothing is attempted, not even validation of the form.
			if (!NetworkUtils.isOpenNetwork(this)) {
				ModelUtils.showNoNetToast(this);
			} else {
				doRegist();
			}
			break;
		}
	}

	private void doRegist() {
		mUsername = mUsername_et.getText().toString().trim();
		mPassword = mPassword_et.getText().toString().trim();
		mEmail = mEmail_et.getText().toString().trim();
		// Checks run in order and stop at the first failure, each with its own toast; the password
		// must be 6 to 16 characters inclusive, so 5 is rejected and 16 accepted.
		if ("".equals(mUsername)) {
			ModelUtils.showToast(this, R.string.username_not_null);
		} else if ("".equals(mPassword)) {
			ModelUtils.showToast(this, R.string.password_not_null);
		} else if (mPassword.length() < 6 || mPassword.length() > 16) {
			ModelUtils.showToast(this, R.string.password_should_be_6_16);
		} else {
			if ("".equals(mEmail)) {
				ModelUtils.showToast(this, R.string.email_not_null);
			} else if (!MyUtils.isEmail(mEmail)) {
				ModelUtils.showToast(this, R.string.notvalid_email);
			} else {
				new RegisterTask().execute();
			}
		}
	}

	private class RegisterTask extends AsyncTask<Object, Void, Void> {
		private HashMap<String, String> map;

		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();
			String content = WAPI.getRegisterResult(mUsername, mPassword,
					mEmail);
			WAPI.parse_ucenter_result_regist(content, map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The parser is expected to have put "status" and "message" into map; an empty message
			// is replaced by the R.string.regist_fail_ text so the toast is never blank.
			String ret = map.get("status").trim();
			String message = map.get("message").trim();
			if ("".equals(message)) {
				message = getString(R.string.regist_fail_);
			}
			if ("ok".equals(ret)) {// 注册成功
				String uid = map.get("uid");
				String telephone = map.get("telephone");
				String shakeid = map.get("shakeid");

				LogUtils.printInfo("123",
						"uid is " + mHelper.getUserid());
				// Only the trimmed username goes back to the caller; nothing is written to mHelper
				// here.
				Intent data = new Intent();
				data.putExtra("username", mUsername);
				setResult(REGIST_SUCCESS, data);
				finishCurrentActivity();
			} else {
				ModelUtils.showToast(RegistActivity.this, message);
			}
		}
	}
}
