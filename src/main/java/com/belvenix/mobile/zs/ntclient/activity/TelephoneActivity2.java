/*
 * Confirms a phone number by SMS code and then binds it to the signed-in account. The number comes
 * from the launching intent, and PhoneHandler counts down before the resend button is usable
 * again. GetSMSCheckCodeTask asks the server for a new code. Committing runs SMSCheckCodeTask and
 * then, on its first branch, UploadTelephoneTask. The two commit tasks share the activity-level
 * progressDialog: the first shows it and the second dismisses it, so the dialog and the disabled
 * commit button stay up across both network calls.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.shake.RegistSuccessResponse;
import com.belvenix.mobile.zs.ntclient.model.shake.RegisterResponse;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TelephoneActivity2 extends BaseActivity implements
		View.OnClickListener {

	private TextView mTelephone_tv;
	private EditText msgCode_et;
	private Button mAgain_btn;
	private Button mCommit_btn;

	/**
	 * Number being verified, taken from the "mobile" intent extra in initBase and sent in every
	 * request this screen makes.
	 */
	private String mTelephone;

	/**
	 * Account id read from the local database; UploadTelephoneTask binds the confirmed number to
	 * it.
	 */
	private String mUid;

	private MySQliteOpenHelper mHelper;

	/**
	 * Code typed by the user, copied here on commit so SMSCheckCodeTask's background thread reads
	 * a plain field instead of touching the EditText.
	 */
	private String msgCode;

	/**
	 * Shared by SMSCheckCodeTask, which shows it, and UploadTelephoneTask, which dismisses it; the
	 * first task leaves it open when it hands over to the second.
	 */
	private ProgressDialog progressDialog;

	private PhoneHandler mHandler;

	@Override
	protected int setLayout() {
		return R.layout.activity_telephone2;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "");
	}

	@Override
	protected void initBase() {

		// The helper is kept in a field because the tasks read the stored password, username and
		// real name through it later.
		mHelper = new MySQliteOpenHelper(this);
		mUid = mHelper.getUserid();

		mHandler = new PhoneHandler(this);

		mTelephone = getIntent().getStringExtra("mobile");

		mTelephone_tv = (TextView) findViewById(R.id.tv_telephone);
		mTelephone_tv.setText(mTelephone);
		msgCode_et = (EditText) findViewById(R.id.edt_msgcode);
		mCommit_btn = (Button) findViewById(R.id.btn_commit);
		mCommit_btn.setOnClickListener(this);
		mAgain_btn = (Button) findViewById(R.id.btn_again);
		mAgain_btn.setOnClickListener(this);

		// start the resend countdown
		mHandler.sendEmptyMessageDelayed(99, 1000);

	}

	/**
	 * Back closes the screen without any network check; every other button id first needs an open
	 * network, and without one it only shows the no-network toast.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;

		default:
			if (!NetworkUtils.isOpenNetwork(this)) {
				ModelUtils.showNoNetToast(this);
				return;
			}

			switch (v.getId()) {
			case R.id.btn_commit:
				msgCode = msgCode_et.getText().toString();
				// A null or empty code stops here with a toast, so no request is sent and the
				// commit button stays enabled.
				if (msgCode == null || "".equals(msgCode)) {
					ModelUtils.showToast(this, "");
					return;
				}
				new SMSCheckCodeTask().execute();
				break;

			case R.id.btn_again:
				new GetSMSCheckCodeTask().execute();
				break;

			}
			break;
		}

	}

	/**
	 * Requests a new SMS code for mTelephone. The resend button is disabled before the request and
	 * is afterwards either handed to the countdown or re-enabled, so repeated taps cannot start
	 * overlapping requests.
	 */
	private class GetSMSCheckCodeTask extends
			AsyncTask<Object, Void, Void> {
		RegisterResponse registerResponse;
		ProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			mAgain_btn.setEnabled(false);
			// The last two arguments make the dialog indeterminate and non-cancelable, so the user
			// cannot back out while the request runs.
			dialog = ProgressDialog.show(TelephoneActivity2.this, "", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
					true, false);
		};

		@Override
		protected Void doInBackground(Object... params) {
			// Filled by the parser on the background thread; onPostExecute reads it only after
			// doInBackground has returned.
			registerResponse = new RegisterResponse();

			String input = "mobile=" + mTelephone;
			String result = WAPI.postParamDes("http://api.example/plugin.php?id=cutv_shake:api_get_verify_sms", input);

			WAPI.parse_checkcode_sms(registerResponse, result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			// The first branch resets the label and restarts the countdown from 99 while the
			// button stays disabled, and PhoneHandler re-enables it at 0; otherwise the button is
			// re-enabled at once.
			if (registerResponse != null
					&& "".equals(registerResponse.status)) {
				mAgain_btn.setText("");
				mHandler.sendEmptyMessageDelayed(99,1000);
			} else {
				if (registerResponse != null
						&& "".equals(registerResponse.status)) {
					ModelUtils.showToast(TelephoneActivity2.this,
							registerResponse.message);
				}
				mAgain_btn.setEnabled(true);
			}

		}
	};

	/**
	 * Sends the number, a fixed cflag, the locally stored password and the typed code to the
	 * register-verify endpoint and parses the reply into registSuccessResponse.
	 */
	private class SMSCheckCodeTask extends
			AsyncTask<Object, Void, Void> {
		private RegistSuccessResponse registSuccessResponse;

		protected void onPreExecute() {
			super.onPreExecute();

			// Commit stays disabled until this task takes its else branch or UploadTelephoneTask
			// finishes.
			mCommit_btn.setEnabled(false);

			progressDialog = ProgressDialog.show(TelephoneActivity2.this, "",
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", true, false);

			registSuccessResponse = new RegistSuccessResponse();
		};

		@Override
		protected Void doInBackground(Object... params) {
			// The values are concatenated into the form body as they are, with no URL encoding.
			String input = "mobile=" + mTelephone
					+ "&cflag=zsnt&password="
					+ mHelper.getPassword() + "&code="
					+ msgCode;

			LogUtils.printInfo("123", "input is mobile=" + mTelephone);
			String result = WAPI.postParamDes("http://api.example/plugin.php?id=cutv_shake:api_get_verify_register",
					input);
			LogUtils.printDebug("123", "" + result);
			WAPI.parse_regist_success(registSuccessResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			System.out.println(registSuccessResponse.status + "---------->"
					+ registSuccessResponse.message);

			// On the first branch the dialog and the disabled button are deliberately left for
			// UploadTelephoneTask to release; the else branch releases them here.
			if (registSuccessResponse != null
					&& "".equals(registSuccessResponse.status)) {
				new UploadTelephoneTask(registSuccessResponse)
						.execute();
			} else {
				if (registSuccessResponse != null
						&& "".equals(registSuccessResponse.status)) {
					ModelUtils.showToast(TelephoneActivity2.this,
							registSuccessResponse.message);
				}
				mCommit_btn.setEnabled(true);
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Binds the confirmed number and the shakeuid from the verify step to mUid, then parses the
	 * reply into map for onPostExecute.
	 */
	private class UploadTelephoneTask extends
			AsyncTask<Object, Void, Void> {
		private HashMap<String, String> map;
		private RegistSuccessResponse response;

		public UploadTelephoneTask(RegistSuccessResponse response) {
			this.response = response;
		}

		@Override
		protected Void doInBackground(Object... params) {
			LogUtils.printInfo("123", "\ufffd\u03f4\ufffd\ufffd\u0132\ufffd\ufffd\ufffd\u03aa\ufffd\ufffduid = " + mUid + " , mobile = "
					+ mTelephone + " , shakeuid = " + response.shakeuid);
			String scontent = WAPI.getAddTelephone(mUid, mTelephone,
					response.shakeuid);
			LogUtils.printInfo("123", "" + scontent);
			map = new HashMap<String, String>();
			WAPI.parse_ucenter_result_telephone(scontent, map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			String ret = map.get("status").trim();
			String message = map.get("message").trim();
			// The message can be swapped for the login_fail_ resource text before it is shown.
			if ("".equals(message)) {
				message = getString(R.string.login_fail_);
			}

			System.out.println("message----------------->" + message);
			// On this branch username, password and real name are read before deleteUserInfo so
			// they can be written back with the new mobile and shakeuid from the reply; reversing
			// the order would lose them.
			if ("".equals(ret)) {
				String name = mHelper.getUsername();
				String pwd = mHelper.getPassword();
				String realname = mHelper.getRealname();
				String mobile = map.get("mobile");
				String shakeuid = map.get("shakeuid");
				mHelper.deleteUserInfo();
				mHelper.saveUserInfo(realname, name, pwd, mUid, mobile, shakeuid);
				ModelUtils.showToast(TelephoneActivity2.this,
						"");
				
				finishCurrentActivity();
			} else {
				ModelUtils.showToast(TelephoneActivity2.this,
						message);
			}

			// Both outcomes end the commit flow here: the button is re-enabled and the shared
			// dialog opened by SMSCheckCodeTask is dismissed.
			mCommit_btn.setEnabled(true);
			progressDialog.dismiss();

		}
	}

	// Counts down once per second; the message's what is the remaining seconds
	private static class PhoneHandler extends Handler {

		/**
		 * Static handler with a weak reference, so queued delayed messages do not keep a finished
		 * activity alive; once get returns null no further message is posted and the chain stops.
		 */
		private WeakReference<TelephoneActivity2> mReference;

		public PhoneHandler(TelephoneActivity2 activity) {
			mReference = new WeakReference<TelephoneActivity2>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			TelephoneActivity2 activity = mReference.get();
			if (activity != null) {
				int what = msg.what;
				// Drops any other queued message carrying the same count, so two chains that reach
				// the same number collapse into one.
				removeMessages(what);
				// Example: starting at 99 the label shows 99, then 98 a second later, and so on;
				// the message for 1 posts 0, which re-enables the button about 100 seconds after
				// the start.
				if (what == 0) {
					activity.mAgain_btn.setEnabled(true);
					activity.mAgain_btn.setText("");
				} else {
					activity.mAgain_btn.setText(msg.what + "");
					
					sendEmptyMessageDelayed(what - 1, 1000);
				}
			}

		}

	}
}
