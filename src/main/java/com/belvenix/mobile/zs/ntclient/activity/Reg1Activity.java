/*
 * Registration screen that takes either an e-mail address or a mobile number as the username, plus
 * a password. After local checks, Reg1Task registers the account and then runs a second server
 * step chosen by whether the username contains "@": binding the e-mail and sending a verification
 * mail, or binding the phone. onPostExecute reads the results left in the task fields and in the
 * activity's res field, stores the account in the local database on success and returns to
 * MainActivity. The back key, the title back button and the login and reset links all leave this
 * screen by starting another activity and finishing this one.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;
import java.util.Map;

public class Reg1Activity extends BaseActivity implements View.OnClickListener,
		ImageSwitchWall.OnItemClickListener {
	private EditText usename;
	private EditText usepassword;
	private MySQliteOpenHelper mHelper;
	private Button btn_lan_2;
	private TextView tv_login;
	private TextView tv_wangji;
	private String mUsername;
	private String mPassword;
	/**
	 * Registration result written by the background task and read back in onPostExecute; it stays
	 * null when Regist returned nothing.
	 */
	public UserInfo res;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to MainActivity instead of the previous screen; returning true marks
		// the key as handled so the default back behaviour does not also run.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_reg1;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"注册");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		usename = (EditText) findViewById(R.id.usename);
		btn_lan_2 = (Button) findViewById(R.id.btn_lan_2);
		usepassword = (EditText) findViewById(R.id.usepassword);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_wangji = (TextView) findViewById(R.id.tv_wangji);
		usename.setOnClickListener(this);
		btn_lan_2.setOnClickListener(this);
		usepassword.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_wangji.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lan_2:
			mUsername = usename.getText().toString().trim();
			mPassword = usepassword.getText().toString().trim();
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
				break;
			} else {
				// A username counts as an e-mail if it merely contains "@"; otherwise it must pass
				// Tools.isMobileNO, and the same "@" test later picks the server path. Here the
				// password is only checked for being non-empty.
				if (mUsername.contains("@") || Tools.isMobileNO(mUsername)) {
					if ("".equals(mPassword)) {
						ModelUtils.showToast(this, R.string.password_not_null);
						break;
					} else {
						new Reg1Task().execute();
						break;
					}
				} else {
					ModelUtils.showToast(this, "请输入正确的手机号");
					break;
				}
			}
		case R.id.tv_wangji:
			startActivity(new Intent(this, ResetActivity.class));
			finishCurrentActivity();
			break;
		case R.id.tv_login:
			startActivity(new Intent(this, Log1Activity.class));
			finishCurrentActivity();
			break;
		case R.id.btn_back_title:
			startActivity(new Intent(this, MainActivity.class));
			finishCurrentActivity();
			break;
		}
	}

	/**
	 * Required by ImageSwitchWall.OnItemClickListener; taps on wall items do nothing on this
	 * screen.
	 */
	@Override
	public void onItemClick(ViewGroup vg, View v, int position) {
	}

	private class Reg1Task extends AsyncTask<Object, Void, Void> {
		private HashMap<String, String> map;
		/**
		 * Filled in doInBackground and read in onPostExecute; any that stays null means the step
		 * that sets it did not run.
		 */
		UserInfo mailRes;
		private UserInfo phoneRes;
		private Map ErrorCode;

		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();
			// Every later step runs only when Regist returned a result whose ErrorCode is "0"; its
			// UID is what the e-mail or phone step is applied to.
			res = DataServerOperation.Regist(mUsername, mPassword);
			if (mUsername.contains("@")) {
				if (res != null) {
					if ("0".equals(res.ErrorCode)) {
						mailRes = DataServerOperation.ResetEmail(res.UID,
								mUsername, mPassword);
						if ("0".equals(mailRes.ErrorCode)) {
							// Returns a map whose "code" and "message" entries onPostExecute
							// reads; this call runs only after ResetEmail also reported "0".
							this.ErrorCode = DataServerOperation.sendEmail(
									res.UID);
						}
					}
				}
			} else {
				if (res != null) {
					if ("0".equals(res.ErrorCode)) {
						phoneRes = DataServerOperation.Resetphone(res.UID,
								mPassword, mUsername);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mUsername.contains("@")) {
				if (mailRes == null) {
					// registration itself failed, so no e-mail step ran
					if (res != null) {
						ModelUtils.showToast(Reg1Activity.this, res.ErrorMseeage);
					}
				} else if ("0".equals(mailRes.ErrorCode)) {
					// Success on the e-mail path needs three zero codes in a row: Regist,
					// ResetEmail and the mail sending.
					if (this.ErrorCode.get("code").equals("0")) {
						// Any earlier stored account is removed before the new one is saved; this
						// path stores an empty phone and the username as the mail address, and
						// also saves the credentials and a login flag in preferences.
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.UserName, mUsername,
								mPassword, res.UID, "", mUsername);
						PreferenceData.putMQString(Reg1Activity.this,
								"mUsername", mUsername);
						PreferenceData.putMQString(Reg1Activity.this,
								"mPassword", mPassword);
						PreferenceData.putMQBoolean(Reg1Activity.this, "login",
								true);
						Toast.makeText(Reg1Activity.this, "注册成功，请您在24小时内查收验证邮件！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Reg1Activity.this,
								MainActivity.class));
						finish();
					} else {
						ModelUtils.showToast(Reg1Activity.this,
								(String) this.ErrorCode.get("message"));
					}
				} else {
					ModelUtils.showToast(Reg1Activity.this, mailRes.ErrorMseeage);
				}
			} else if (res != null) {
				if ("0".equals(res.ErrorCode)) {
					if ("0".equals(phoneRes.ErrorCode)) {
						// The phone path saves the account with the phone and mail values returned
						// by Resetphone but, unlike the e-mail path, writes nothing to
						// preferences.
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.UserName, mUsername,
								mPassword, phoneRes.UID, phoneRes.Phone, phoneRes.Mail);
						ModelUtils.showToast(Reg1Activity.this, "注册成功");
						startActivity(new Intent(Reg1Activity.this,
								MainActivity.class));
						finish();
					} else {
						ModelUtils.showToast(Reg1Activity.this, phoneRes.ErrorMseeage);
					}
				} else {
					ModelUtils.showToast(Reg1Activity.this, res.ErrorMseeage);
				}
			}
		}
	}
}
