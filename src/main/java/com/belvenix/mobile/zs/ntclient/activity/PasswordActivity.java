/*
 * An Android screen that edits one account field, chosen by the "key" intent extra: nickname,
 * phone, email, or, for any other key, the password. initBase shapes the form for that mode, and a
 * click on the modify button checks the network and validates the input in doModifyPassword before
 * it starts ChangePwdTask. The task calls the server in the background. On code "0" it rebuilds
 * the local user record in MySQliteOpenHelper with only the changed field replaced. The mode
 * string in value is shared state that all three stages compare against.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.HashMap;
import java.util.Map;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_modify;
	private EditText mOldPassword_et, mNewPassword_et;
	private MySQliteOpenHelper mHelper;
	private String mUserId, mOldPassword,mNewPassword;
	private TextView tv_new;
	private LinearLayout rl_old_password;
	/**
	 * Mode string taken from the intent: "rl_changenk", "rl_changephone" or "rl_changemail". Any
	 * other value means a password change, which is the only mode that also uses the old-password
	 * field.
	 */
	private String value="";
	@Override
	protected int setLayout() {
		return R.layout.activity_password;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "修改个人信息");
	}

	@Override
	protected void initBase() {
		value = getIntent().getStringExtra("key");
		rl_old_password = (LinearLayout) findViewById(R.id.rl_old_password);
		mNewPassword_et = (EditText) findViewById(R.id.edt_new_password);
		mOldPassword_et = (EditText) findViewById(R.id.edt_old_password);
		tv_new=(TextView) findViewById(R.id.tv_new);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(this);
         mHelper=new MySQliteOpenHelper(PasswordActivity.this);
         mUserId=mHelper.getUserid();
         
         // In the three non-password modes the old-password row is hidden, so only the new-value
         // field is used; it is given a matching input type, label and current-value hint.
         if(value.equals("rl_changenk")){
        	 mNewPassword_et.setInputType(InputType.TYPE_CLASS_TEXT);
        	 rl_old_password.setVisibility(View.GONE);
        	 tv_new.setText("新昵称： ");
        	 mNewPassword_et.setHint(mHelper.getUsername());
         }else if(value.equals("rl_changephone")){
        	 rl_old_password.setVisibility(View.GONE);
        	 mNewPassword_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        	 tv_new.setText("新手机号： ");
        	 String phone=mHelper.getTelephone();
        	 // The phone hint is set only when the stored telephone is non-null, is not the text
        	 // "null", and contains no "@".
        	 if(phone != null && !phone.equals("null")){
        		 if(!mHelper.getTelephone().contains("@")){
        			 mNewPassword_et.setHint(mHelper.getTelephone());
        		 }
        	 }
         }else if(value.equals("rl_changemail")){
        	 rl_old_password.setVisibility(View.GONE);
        	 mNewPassword_et.setInputType(InputType.TYPE_CLASS_TEXT);
        	 tv_new.setText("新邮箱： ");
        	 // The email hint comes from getShakeId and is shown only when that value contains
        	 // "@".
        	 if(mHelper.getShakeId().contains("@")){
        		 mNewPassword_et.setHint(mHelper.getShakeId());
        	 }
         }
	}

	@Override
	protected View setGestureView() {
		return null;
	}

	@Override
	public void onClick(View view) {
		// This listener serves both the title back button and the modify button.
		int id = view.getId();
		if (id == R.id.btn_back_title) {
			finishCurrentActivity();
		}

		if (id == R.id.btn_modify) {
			if (!NetworkUtils.isOpenNetwork(PasswordActivity.this)) {
				ModelUtils.showNoNetToast(PasswordActivity.this);
			} else {
				doModifyPassword();
			}
		}
	}

	/**
	 * The checks run in order, and the first failure shows a toast and stops. For example, in
	 * nickname mode "abcd" has length 4 < 5 and is rejected, while "abcde" reaches the task.
	 */
	private void doModifyPassword() {
		mNewPassword = mNewPassword_et.getText().toString().trim();
		mOldPassword = mOldPassword_et.getText().toString().trim();
	
		if ("".equals(mNewPassword)) {
			ModelUtils.showToast(this, R.string.new_password_not_null);

		} else if (value.equals("rl_changemail")&&!mNewPassword.contains("@")) {
			ModelUtils.showToast(this, "请输入正确的邮箱地址！");
			
		} else if (value.equals("rl_changenk")&&mNewPassword.length()<5) {
			ModelUtils.showToast(this, "请输入五位以上有效昵称！");
		
		}
		else if ("".equals(mNewPassword)){
			ModelUtils.showToast(this, "请输入修改内容！");
		}else if(value.equals("rl_changephone")&&!Tools.isMobileNO(mNewPassword)){
			ModelUtils.showToast(this, "请输入正确的手机号");
		}
		else {
			// The task reads mNewPassword and mOldPassword, which were set at the top of this
			// method.
			new ChangePwdTask().execute();
		}
	}

	private class ChangePwdTask extends AsyncTask<Object, Void, Void> {
		private UserInfo resetRes=new UserInfo();
		private HashMap<String, String> map;
		private Map ErrorCode;

		@Override
		protected Void doInBackground(Object... arg0) {
			map = new HashMap<String, String>();
			resetRes.ErrorCode="-1";
			// The profile modes authenticate with the password stored in the helper, while
			// password mode sends the old password the user typed.
			if(value.equals("rl_changenk")){
				resetRes=DataServerOperation.Resetnkname(mHelper.getUserid(),mHelper.getPassword(),mNewPassword);
			}else if(value.equals("rl_changephone")){
				resetRes=DataServerOperation.Resetphone(mHelper.getUserid(),mHelper.getPassword(),mNewPassword);
			}else if(value.equals("rl_changemail")){
				resetRes=DataServerOperation.Resetmail(mHelper.getUserid(),mHelper.getPassword(),mNewPassword);
				// The verification email is requested only after the reset returns "0"; its result
				// map is kept in the ErrorCode field for onPostExecute.
				if(resetRes.ErrorCode.equals("0")){
					ErrorCode = DataServerOperation.sendEmail(resetRes.UID);
				}	
			}else{
				resetRes = DataServerOperation.ResetPassword(mHelper.getUserid(), mOldPassword,mNewPassword);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// An email change counts as done only when both the reset code and the sendEmail map's
			// "code" are "0". The new email is then saved in the last saveUserInfo argument, the
			// "login" preference is set, and the screen closes.
			if(value.equals("rl_changemail")){
				if(resetRes.ErrorCode.equals("0")){
					if(ErrorCode != null){
						if(((String) ErrorCode.get("code")).equals("0")){
							String name=mHelper.getUsername();
							String psw=mHelper.getPassword();
							String phone=mHelper.getTelephone();  
							// The stored name, password and phone are read before deleteUserInfo
							// because the record is removed and then saved again from these
							// values.
							mHelper.deleteUserInfo();
							mHelper.saveUserInfo(resetRes.UserName,name, psw, resetRes.UID, phone, mNewPassword);
							PreferenceData.putMQBoolean(PasswordActivity.this, "login", true);
							Toast.makeText(PasswordActivity.this, "邮箱修改成功，请您在24小时内查收验证邮件！", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							ModelUtils.showToast(PasswordActivity.this,(String) ErrorCode.get("message"));
						}
					}
				}else{
					ModelUtils.showToast(PasswordActivity.this, resetRes.ErrorMseeage);
				}
			}else{
				if(resetRes.ErrorCode.equals("0")){
					String name=mHelper.getUsername();
					String psw=mHelper.getPassword();
					String shakeid=mHelper.getShakeId();
					String phone=mHelper.getTelephone();  
					mHelper.deleteUserInfo();
					// saveUserInfo takes, in order, UserName, nickname, password, UID, phone and
					// email/shake id. Each branch swaps mNewPassword into the one position its
					// mode changes.
					if(value.equals("rl_changenk")){
						mHelper.saveUserInfo(resetRes.UserName, mNewPassword, psw, resetRes.UID,phone, shakeid);
					}else if(value.equals("rl_changephone")){
						mHelper.saveUserInfo(resetRes.UserName, name, psw, resetRes.UID,mNewPassword, shakeid);
					}else if(value.equals("rl_changemail")){
						mHelper.saveUserInfo(resetRes.UserName, name, psw, resetRes.UID,phone, mNewPassword);
					}else{
						mHelper.saveUserInfo(resetRes.UserName, name, mNewPassword, resetRes.UID,phone, shakeid);
					}	
				ModelUtils.showToast(PasswordActivity.this, "修改成功");
				finishCurrentActivity();
				}else{
					// On a non-"0" code the server's ErrorMseeage is shown, and the stored record
					// is left as it was.
					ModelUtils.showToast(PasswordActivity.this, resetRes.ErrorMseeage);
				}
			}
		}

	}

}
