/*
 * Logs a user in with an email address or mobile number and a password. onClick checks the input,
 * then LoginTask calls DataServerOperation.Login off the main thread. After a successful login it
 * may call Resetmail or Resetphone to attach the login name to the account. onPostExecute then
 * stores the user in the local database and opens MainActivity, or shows the server's error
 * message. Back, by key or title button, goes to MainActivity.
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

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;

/**
 * 登录界面
 * 
 *
 */
public class Log1Activity extends BaseActivity implements View.OnClickListener,
		ImageSwitchWall.OnItemClickListener {

	/** 用户名 */
	private EditText usename; 
	/** 登录按钮 */
	private Button btn_lan_2; 
	/** 密码 */
	private EditText usepassword; 
	/** 注册文本按钮 */
	private TextView tv_zhuce; 
	/** 忘记密码文本按钮 */
	private TextView tv_wangji; 
	/** 数据库操作帮助类 */
	private MySQliteOpenHelper mHelper; 
	/** 登录的用户名 */
	private String mUsername; 
	/** 登录的密码 */
	private String mPassword; 
	/**
	 * Written by LoginTask on the background thread and read in its onPostExecute.
	 */
	public UserInfo res;
	@Override
	protected int setLayout() {
		return R.layout.activity_log1;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"登录");
	}

	@Override
	protected void initBase() {

		mHelper = new MySQliteOpenHelper(this);
		usename = (EditText) findViewById(R.id.usename);
		btn_lan_2 = (Button) findViewById(R.id.btn_lan_2);
		usepassword = (EditText) findViewById(R.id.usepassword);
		tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
		tv_wangji = (TextView) findViewById(R.id.tv_wangji);

		usename.setOnClickListener(this);
		btn_lan_2.setOnClickListener(this);
		usepassword.setOnClickListener(this);
		tv_zhuce.setOnClickListener(this);
		tv_wangji.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lan_2:
			// Both values are trimmed and kept in fields because LoginTask reads them later.
			mUsername = usename.getText().toString().trim();
			mPassword = usepassword.getText().toString().trim();
			// Checks run in order: empty name, then format, then empty password. For example,
			// "abc" has no "@", so unless Tools.isMobileNO accepts it, the phone-number toast
			// shows before the password is checked.
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
				return;
			} else if(mUsername.contains("@") || Tools.isMobileNO(mUsername))
			{
				if("".equals(mPassword))
				{
					ModelUtils.showToast(this,R.string.password_not_null);
					return;
				}
				// Reached only with a non-empty name that contains "@" or passes Tools.isMobileNO,
				// and a non-empty password.
				new LoginTask().execute();
			}
			else
			{
				ModelUtils.showToast(this, "请输入正确的手机号");
				return;
			}
			break;
		// The register and forgot-password screens replace this one rather than stacking on top of
		// it.
		case R.id.tv_zhuce:
			Intent intent = new Intent(this, Reg1Activity.class);
			startActivity(intent);
			finishCurrentActivity();
			break;
		case R.id.tv_wangji:
			startActivity(new Intent(this,ResetActivity.class));
			finishCurrentActivity();
			break;
		case R.id.btn_back_title:
			startActivity(new Intent(this, MainActivity.class));
			finishCurrentActivity();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity explicitly and consumes the key, instead of returning to
		// whatever screen came before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(ViewGroup vg, View v, int position) {
		
	}
	
	private class LoginTask extends AsyncTask<Object, Void, Void> {
	
		private UserInfo resetRes;
        private HashMap<String,String> map;
		@Override
		protected Void doInBackground(Object... params) {
			res = DataServerOperation.Login(mUsername, mPassword);
		
			
			// A name containing "@" is treated as an email and anything else as a phone number,
			// the same split onClick used.
			if(mUsername.contains("@")){
				if("0".equals(res.ErrorCode))
				{
					// The update runs only after a successful login ("0") and only when the
					// account has no email yet; otherwise resetRes stays null.
					if (res.Mail==null || res.Mail.equals("")) {
						resetRes =  DataServerOperation.Resetmail(res.UID,mPassword,mUsername);
						
					}
				}
			}
			else{
				if("0".equals(res.ErrorCode))
				{
					if (res.Phone==null || res.Phone.equals("")) {
						resetRes = DataServerOperation.Resetphone(res.UID,mPassword,mUsername);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On login success there are three outcomes. A null resetRes means no update was
			// needed, so res is saved. A successful update saves the fields resetRes returned. A
			// failed update shows its message and stays on this screen.
			if("0".equals(res.ErrorCode))
			{
				if(mUsername.contains("@"))
				{
					
					if(resetRes == null)
					{
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.UserName, res.NickName,mPassword,res.UID,res.Phone,res.Mail);
						startActivity(new Intent(Log1Activity.this,MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						finishCurrentActivity();
					}
					else if("0".equals(resetRes.ErrorCode))
					{
						mHelper.deleteUserInfo();
						// The user name still comes from res, while nickname, UID, phone and email
						// come from the update's reply.
						mHelper.saveUserInfo(res.UserName, resetRes.NickName,mPassword,resetRes.UID,resetRes.Phone,resetRes.Mail);
						startActivity(new Intent(Log1Activity.this,MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						finishCurrentActivity();
					}else{
						ModelUtils.showToast(Log1Activity.this, resetRes.ErrorMseeage);
					}
				}
				else{
					// Same handling as the email branch; the only difference is which update ran.
					if(resetRes == null)
					{
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.UserName, res.NickName,mPassword,res.UID,res.Phone,res.Mail);
						startActivity(new Intent(Log1Activity.this,MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						finishCurrentActivity();
					}
					else if("0".equals(resetRes.ErrorCode))
					{
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.UserName, resetRes.NickName, mPassword, resetRes.UID, resetRes.Phone,resetRes.Mail);
						startActivity(new Intent(Log1Activity.this,MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						finishCurrentActivity();
					}else{
						ModelUtils.showToast(Log1Activity.this, resetRes.ErrorMseeage);
					}
				}
			}else{
				// Login failed, so nothing is stored and the screen stays open.
				ModelUtils.showToast(Log1Activity.this, res.ErrorMseeage);
			}
			
			
		}

}
}
