/*
 * Collects an account name for password recovery, checks that it looks like an email address, and
 * sends it to the server on a background task. Input containing "@" goes to ResetTask, which
 * stores the server reply in the shared field res and then, on the UI thread, either returns to
 * MainActivity on success code "0" or shows the server's message. Names without "@" never reach
 * the server: a mobile number gets a notice that phone recovery is unsupported, and anything else
 * gets an email-format prompt. The back key and the title back button both start MainActivity
 * before closing.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.renmeza.mobile.jrwz.R;

public class ResetActivity extends BaseActivity implements View.OnClickListener,
		ImageSwitchWall.OnItemClickListener {
	/**
	 * Written by ResetTask in the background and read in onPostExecute; AsyncTask runs those two
	 * steps in order, so the read sees the reply.
	 */
	public UserInfo res;
	private EditText edt_yanzheng;
	private EditText edt_phone;
	private EditText edt_code;
	private EditText edt_code1;
	private LinearLayout ll_reset;
	private TextView tv_reg;
	private MySQliteOpenHelper mHelper;
	private String  mUsername;

	@Override
	protected int setLayout() {
		return R.layout.activtiy_reset;
	}

	public void onItemClick(ViewGroup parent, View view, int position) {

	}

	/**
	 * Returns true so the default back handling does not also run after MainActivity is started.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key returns to the main screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "忘记密码");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		ll_reset = (LinearLayout) findViewById(R.id.ll_reset);
		tv_reg = (TextView) findViewById(R.id.tv_reg);

		edt_phone.setOnClickListener(this);
		ll_reset.setOnClickListener(this);
		tv_reg.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_reset:
			// Trimmed so a name made only of spaces counts as empty.
			mUsername = edt_phone.getText().toString().trim();
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
				break;
			} else {
				// Only the presence of "@" is checked here; for example "a@b" is sent to the
				// server, and the reply decides whether it is valid.
				if (!mUsername.contains("@")) {
					if (Tools.isMobileNO(mUsername)) {
						ModelUtils
								.showToast(this,
										"平台暂不支持通过手机号码找回密码，请与平台客服人员联系处理。客服电话：01000000000");
					} else {
						ModelUtils.showToast(this, "请输入正确的邮箱地址");
					}
				} else {
					new ResetTask().execute();
				}
			}
			break;
		case R.id.btn_back_title:
			startActivity(new Intent(this, MainActivity.class));
			finishCurrentActivity();
			break;
		case R.id.tv_reg:
			startActivity(new Intent(this, Reg1Activity.class));
			finishCurrentActivity();
			break;

		}
	}

	/**
	 * Calls DataServerOperation.Reset off the UI thread, reading mUsername when the task runs.
	 */
	private class ResetTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {

			res = DataServerOperation.Reset(mUsername);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// An ErrorCode of "0" means success; any other code shows the reply's ErrorMseeage
			// text.
			if ("0".equals(res.ErrorCode)) {
				ModelUtils.showToast(ResetActivity.this,
						"修改密码邮件已发送，请您在24小时内查收！");
				startActivity(new Intent(ResetActivity.this, MainActivity.class));
				finishCurrentActivity();
			} else {
				ModelUtils.showToast(ResetActivity.this, res.ErrorMseeage);
			}

		}
	}
}
