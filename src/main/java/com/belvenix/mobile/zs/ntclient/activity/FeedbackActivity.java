/*
 * Collects a complaint text, a contact name and a phone number, and sends them to a remote API
 * together with the stored user name and id, the app version code, the Android release and the
 * device maker and model. A click on the send button runs isInputOk, reads the version, then
 * starts SendFeedbackTask. The task reads the input fields this activity filled in: it sends them
 * in the background and then reports the server's message on the UI thread.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;

/**
 * 投诉
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mContent_et;
	private EditText mName_et;
	private EditText mPhone_et;
	private Button mSend_btn;
	private String mContent;
	private String mName;
	private String mPhone;
	/**
	 * Holds the version code as text. If the package lookup throws, it keeps its earlier value,
	 * which is null before the first successful lookup.
	 */
	private String mVersion;
	/**
	 * Gives the background task the logged-in user's name and id.
	 */
	private MySQliteOpenHelper mHelper;

	@Override
	protected int setLayout() {

		return R.layout.activity_feedback;
	}

	@Override
	protected TitleModel setTitleModel() {

		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.feedback);
	}

	@Override
	protected void initBase() {

		mHelper = new MySQliteOpenHelper(this);
		mContent_et = (EditText) findViewById(R.id.edt_description);
		mName_et = (EditText) findViewById(R.id.edt_username);
		mPhone_et = (EditText) findViewById(R.id.edt_user_phone);
		mSend_btn = (Button) findViewById(R.id.btn_send_feedback);
		mSend_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_send_feedback:
			// Nothing is sent and no version is read unless all three fields are filled.
			if (isInputOk()) {
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					mVersion = String.valueOf(pi.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The button is disabled in onPreExecute, which runs before execute returns, so no
				// second task can start until this one finishes.
				new SendFeedbackTask().execute();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Checks content, then name, then phone, and stops at the first empty one with its own toast.
	 * For example, content "  " trims to "", so only the content toast shows and the name is not
	 * read. The trimmed values stay in the fields for the task.
	 */
	private boolean isInputOk() {

		boolean result = false;
		mContent = mContent_et.getText().toString().trim();
		if ("".equals(mContent)) {
			ModelUtils.showToast(this, R.string.content_not_null);
		} else {
			mName = mName_et.getText().toString().trim();
			if ("".equals(mName)) {
				ModelUtils.showToast(this, R.string.contacts_name_not_null);
			} else {
				mPhone = mPhone_et.getText().toString().trim();
				if ("".equals(mPhone)) {
					ModelUtils
							.showToast(this, R.string.contacts_phone_not_null);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 向api提交意见、反馈
	 * 
	 */
	private class SendFeedbackTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Filled by the parser in doInBackground and read in onPostExecute, which AsyncTask runs
		 * only after doInBackground has returned.
		 */
		private HashMap<String, String> map;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mSend_btn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Object... params) {

			String username = mHelper.getUsername();
			String userid = mHelper.getUserid();
			map = new HashMap<String, String>();
			String content = WAPI.getFeedbackResult(username, userid, mContent,
					mName, mPhone, mVersion, Build.VERSION.RELEASE,
					Build.MANUFACTURER + " " + Build.MODEL);
			WAPI.parse_commentupload_result(content, map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			String message = map.get("message").trim();
			// An empty message counts as a failure and the fields are kept so the user can retry.
			// A non-empty message is shown as it came and the form is cleared.
			if ("".equals(message)) {
				message = getString(R.string.send_fail_);
				ModelUtils.showToast(FeedbackActivity.this, message);
			} else {
				ModelUtils.showToast(FeedbackActivity.this, message);
				mContent_et.setText("");
				mName_et.setText("");
				mPhone_et.setText("");
			}
			// Re-enabled on both outcomes, so the user can always send again.
			mSend_btn.setEnabled(true);
		}
	}
}
