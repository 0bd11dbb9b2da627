/*
 * Runs the login screen. On creation it fills the name field from the "LastLoginAccount"
 * preference, then clears it. The name is checked when the field loses focus and again on the
 * login tap. A valid name and password are sent through HttpHelper, with a waiting popup shown,
 * and this activity receives the reply in doHttpResponse. On success the reply becomes the
 * application-wide Account, the name is saved for the next prefill, and the screen finishes. The
 * static instance lets RegisterActivity close this screen after a registration.
 */
package com.caltedex.simplehall.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltedex.simplehall.BaseActivity;
import com.caltedex.simplehall.R;
import com.caltedex.simplehall.model.Account;
import com.caltedex.simplehall.model.GameHallApplication;
import com.caltedex.simplehall.support.HttpHelper;
import com.caltedex.simplehall.support.MessageID;
import com.caltedex.simplehall.support.PopupWindowDialog;

import org.app.io.Reader;
import org.app.io.Writer;
import org.app.net.IHttpResponse;
import org.app.net.task.HttpTask;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, IHttpResponse {
	public final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set in onCreate and read by close(), so another screen can finish this one.
	 */
	private static LoginActivity instance;
	/**
	 * Handle of the latest login request, kept so the back key can cancel it while the waiting
	 * popup is up.
	 */
	private HttpTask httpTask;
	public AutoCompleteTextView et_UserName = null; // 用户名输入
	private EditText et_Pwd = null; // 密码输入
	private Button btn_login = null;// 登陆
	private Button btn_reg = null;// 注册
	private String userName = null;
	private String userPwd = null;
	private DialogInterface.OnClickListener listener = null;
	private AlertDialog alertDialog = null;
	private String[] matchItems = null;
	private ArrayAdapter<String> adapter = null;
	private String[] matchItemsTemp = null;

	protected int atIndex = 0;

	protected boolean atChangeIndex = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setUpViews();
		setUpListeners();
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the waiting popup whenever the screen stops being visible, so it does not
		// linger over other screens.
		PopupWindowDialog.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setUpViews() {

		et_UserName = (AutoCompleteTextView) this.findViewById(R.id.username);
		et_Pwd = (EditText) this.findViewById(R.id.password);
		btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_reg = (Button) this.findViewById(R.id.btn_reg);
		// A null or empty value means there is nothing to prefill.
		String usernameString = Reader.readFromSharedPreferences(this, "LastLoginAccount");
		if (usernameString != null) {
			if (!usernameString.equals("")) {
				et_UserName.setText(usernameString);
				// Puts the cursor after the prefilled name.
				et_UserName.setSelection(usernameString.length());
				// The remembered account is consumed once it has been shown
				Writer.writeToSharedPreferences(this, "LastLoginAccount", "");
			}
		}
	}

	private void setUpListeners() {
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		et_UserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss an empty name gets an error mark on the field; the boolean result
				// is not used here.
				if (!hasFocus)
					checkAccount();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			// Taps are ignored while the waiting popup is up, so a second request is not sent
			// during a pending one.
			if (!PopupWindowDialog.isShowing()) {
				userName = et_UserName.getText().toString();
				userPwd = et_Pwd.getText().toString();
				if (userName != null && userPwd != null) {
					// checkAccount re-reads and trims the name into userName. So "  " fails here,
					// while "bob " is sent as "bob". The password is not trimmed.
					if (!checkAccount()) {
						Toast.makeText(this, getString(R.string.toast_username_empty), Toast.LENGTH_SHORT).show();
					} else {
						if (!"".equals(userName) && !"".equals(userPwd)) {
							// The reply comes back through doHttpResponse, tagged with
							// MessageID.MSG_LOGIN.
							httpTask = HttpHelper.sendRequest_Login(this, userName, userPwd, true);

							// A freshly inflated copy of the login layout serves as the popup's
							// parent view.
							View parent = getLayoutInflater().inflate(R.layout.login, null);
							PopupWindowDialog.show(parent, this, Gravity.CENTER, getString(R.string.dialog_login_waiting));

						} else {
							Toast.makeText(this, getString(R.string.toast_username_pwd_error), Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		} else if (v.getId() == R.id.btn_reg) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void doHttpResponse(Object... param) {
		// The popup is closed first, so it goes away on every outcome, including a null reply.
		PopupWindowDialog.cancel();
		// param[0] holds the reply JSON, or null on a network failure; param[1] holds the request
		// id.
		JSONObject jsonObject = (JSONObject) param[0];
		if (jsonObject == null) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		} else {
			// Only MSG_LOGIN is handled; responses with other ids do nothing.
			int requestID = (Integer) param[1];
			switch (requestID) {
			case MessageID.MSG_LOGIN: {
				try {
					// getString and getInt throw when a key is missing. The catch then shows the
					// generic failure text, and the user stays on this screen.
					String errorMSG = jsonObject.getString("err_msg");
					int loginsuccess = jsonObject.getInt("success");

					// Only a "success" value of 1 counts as a login; any other number goes to the
					// error branch.
					if (loginsuccess == 1) {
						String sn = jsonObject.getString("sn");
						String uid = jsonObject.getString("uid");

						Account account = new Account();
						account.setSn(sn);
						account.setUid(uid);
						account.setUserName(userName);
						account.setPassword(userPwd);

						// The account, including the typed password, becomes the shared account on
						// the application object.
						GameHallApplication.instance.account = account;

						// The name stored here is what setUpViews shows the next time this screen
						// is created.
						Writer.writeToSharedPreferences(this, "LastLoginAccount", userName);

						finish();
					} else {
						// An empty server message falls back to the generic login-failure text.
						if ("".equals(errorMSG)) {
							Toast.makeText(this, getString(R.string.net_login_fail), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, errorMSG, Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.net_login_fail), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}

		}
	}

	@Override
	public void doHttpCanceled(Object... param) {
	}

	/**
	 * Returns true only for a non-blank name. As a side effect it stores the trimmed name in
	 * userName, and marks the field with an error when the name is blank.
	 */
	protected boolean checkAccount() {
		boolean result = false;

		userName = et_UserName.getText().toString();
		userName = userName.trim();
		if (userName != null) {
			if ("".equals(userName)) {
				et_UserName.setError(getString(R.string.toast_username_empty));
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// While a request is pending, back closes the popup and cancels the request, and does
			// not offer to exit.
			if (PopupWindowDialog.isShowing()) {
				PopupWindowDialog.cancel();
				if (httpTask != null) {
					httpTask.cancel(true);
				}
			} else {
				// With nothing pending, back asks whether to quit the app.
				MainHelper.showSelectedExitDialog(this);
			}
		}
			break;
		default:
			// Other keys return false, so the framework handles them as usual.
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Finishes the most recently created login screen, if there is one.
	 */
	public static void close() {
		if (instance != null) {
			instance.finish();
		}
	}
}
