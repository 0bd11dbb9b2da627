/*
 * Runs the registration screen. When the application holds a third-party user, the fields are
 * prefilled from it and the request carries that user's token, name and provider; otherwise a
 * plain registration is sent. A successful MSG_REG reply becomes the shared Account. The login
 * screen is then closed through LoginActivity.close(), and this screen finishes, so neither stays
 * in the back stack.
 */
package com.caltedex.simplehall.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.caltedex.simplehall.BaseActivity;
import com.caltedex.simplehall.R;
import com.caltedex.simplehall.model.Account;
import com.caltedex.simplehall.model.GameHallApplication;
import com.caltedex.simplehall.model.User;
import com.caltedex.simplehall.support.HttpHelper;
import com.caltedex.simplehall.support.MessageID;
import com.caltedex.simplehall.support.PopupWindowDialog;

import org.app.net.IHttpResponse;
import org.app.net.task.HttpTask;
import org.app.util.LogUtil;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, IHttpResponse {
	public final String TAG = RegisterActivity.class.getSimpleName();
	private AutoCompleteTextView accountTextEdit;
	private EditText pwdTextEdit, nicknameTextEdit;
	private RadioButton maleRadioButton, femaleRadioButton;
	private Button regesterButton;
	private ArrayAdapter<String> adapter = null;
	private View layout_2;
	private String username;
	private String pwd;
	private String nickname;
	/**
	 * 1 means male and 0 female; it is recomputed from the radio buttons on each register tap.
	 */
	private int sex = 1;
	private HttpTask httpTask;

	protected int atIndex = 0;
	protected boolean atChangeIndex = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PopupWindowDialog.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Unlike the login screen, back falls through after cancelling a pending request, so one
		// press both cancels and leaves.
		case KeyEvent.KEYCODE_BACK: {	
			if (PopupWindowDialog.isShowing()) {
				PopupWindowDialog.cancel();
				if (httpTask != null) {
					httpTask.cancel(true);
				}
			}
			// A provider user has no login screen to fall back to in this flow, so they get the
			// exit dialog instead of a plain finish.
			if (GameHallApplication.instance.user != null) {
				MainHelper.showSelectedExitDialog(this);
			} else {
				finish();
			}
		}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void initViews() {
		pwdTextEdit = (EditText) findViewById(R.id.reg_password);
		nicknameTextEdit = (EditText) findViewById(R.id.reg_nickname);
		maleRadioButton = (RadioButton) findViewById(R.id.male);
		femaleRadioButton = (RadioButton) findViewById(R.id.female);
		regesterButton = (Button) findViewById(R.id.regButton);
		regesterButton.setOnClickListener(this);
		accountTextEdit = (AutoCompleteTextView) findViewById(R.id.username);
		accountTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					checkAccount();
			}
		});
		User user = GameHallApplication.instance.user;
		if (user != null) {
			accountTextEdit.setText(user.userName);
			nicknameTextEdit.setText(user.nickName);
			// user.sex true stands for male; both buttons are set so exactly one is checked.
			maleRadioButton.setChecked(user.sex);
			femaleRadioButton.setChecked(!user.sex);
			LogUtil.d(TAG, "initViews " + user.userName + " user.sex " + user.sex);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.regButton) {
			User user = GameHallApplication.instance.user;
			// All three fields are trimmed here, including the password. For example, "pass " is
			// sent as "pass".
			username = accountTextEdit.getText().toString().trim();
			pwd = pwdTextEdit.getText().toString().trim();
			nickname = nicknameTextEdit.getText().toString().trim();
			sex = maleRadioButton.isChecked() ? 1 : 0;
			// Users coming from a third-party provider register with their provider token
			if (user == null) {
				httpTask = HttpHelper.sendRequest_Reg(this, username, nickname, pwd, sex);
			} else {
				// The provider's token, user name and provider id travel with the typed fields, so
				// the server can link the new account.
				httpTask = HttpHelper.sendRequest_RegProvider(this, username, nickname, pwd, sex, user.token, user.userName, user.provider);
			}
		}
	}

	/**
	 * Returns true only for a non-blank name and stores the trimmed name in username; unlike the
	 * login screen, it sets no field error.
	 */
	protected boolean checkAccount() {

		username = accountTextEdit.getText().toString().trim();
		if (username != null) {
			return !"".equals(username);
		}
		return false;
	}

	private void showPopup() {
		PopupWindowDialog.show(R.layout.reg, this);
	}

	private void dismissPopup() {
		PopupWindowDialog.cancel();
	}

	@Override
	public void doHttpResponse(Object... param) {
		// Replies that arrive while the screen is finishing are dropped.
		if (isFinishing()) {
			return;
		}
		JSONObject jsonObject = (JSONObject) param[0];
		if (jsonObject == null) {
			// A null reply only closes the popup; no message is shown.
			dismissPopup();
		} else {
			// optInt gives 0 when "success" is missing, so such a reply counts as a failure.
			int responseCode = jsonObject.optInt("success");
			int requestID = (Integer) param[1];
			switch (requestID) {

			// Only MSG_REG is handled.
			case MessageID.MSG_REG:
				dismissPopup();
				if (responseCode == 1) {
					LogUtil.d(TAG, "注册成功");
					Account account = new Account();
					// optString gives an empty string for a missing "uid" or "sn" instead of
					// throwing.
					account.setUid(jsonObject.optString("uid"));
					account.setNickname(nickname);
					account.setUserName(username);
					account.setPassword(pwd);
					account.setSn(jsonObject.optString("sn"));
					GameHallApplication.instance.account = account;
					// Closes the login screen under this one, so finishing here does not return
					// the user to it.
					LoginActivity.close();
					finish();

				} else {
					showErrorMsg(jsonObject);
				}
				break;

			}
		}
	}

	/**
	 * Prefers the server's "err_msg". When it is empty, "err_name" is put in front of the generic
	 * failure text; with both empty, only the generic text is shown.
	 */
	private void showErrorMsg(JSONObject jsonObject) {
		String errorString = jsonObject.optString("err_msg");
		String errorName = jsonObject.optString("err_name");
		if (!"".equals(errorString)) {
			Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
		} else {
			if (errorName == null) {
				errorName = "";
			}
			Toast.makeText(this, errorName + getString(R.string.toast_reg_fail), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void doHttpCanceled(Object... param) {

	}

}
