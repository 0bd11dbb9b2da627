/*
 * Personal-center screen built on BaseActivity, which takes its layout and title from the two
 * overrides. initBase looks up four editable rows and shows the stored username, shortened if
 * long. A click on any row opens PasswordActivity with a "key" extra naming that row.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.renmeza.mobile.jrwz.R;

/**
 * 个人信息界面，修改密码
 * 
 */


public class MyInfoActivity extends BaseActivity implements View.OnClickListener,
        MyAlertDialog.OnMyAlertDialogButtonClickedListener {
    /**
     * Created in initBase; it supplies the username shown in tv_name.
     */
    private MySQliteOpenHelper mHelper;
    private RelativeLayout rl_changenk,rl_changepwd,rl_changephone,rl_changemail;

    @Override
    protected int setLayout() {
        return R.layout.activity_info;
    }

    @Override
    protected TitleModel setTitleModel() {
        return new TitleModel(TitleModel.TitleOfActivity.other, this, MyInfoActivity.this,
                "个人中心");
    }

    @Override
    public void onMyAlertDialogButtonClicked(View view,
            AlertDialog alertDialog, int index) {

    }

    @Override
    protected void initBase() {
        mHelper=new MySQliteOpenHelper(this);
        rl_changenk= (RelativeLayout) findViewById(R.id.rl_changenk);
        rl_changepwd= (RelativeLayout) findViewById(R.id.rl_changepwd);
        rl_changephone= (RelativeLayout) findViewById(R.id.rl_changephone);
        rl_changemail= (RelativeLayout) findViewById(R.id.rl_changemail);
        TextView tv_name= (TextView) findViewById(R.id.tv_name);
        String name=mHelper.getUsername();
        // Names longer than 15 characters keep their first 15 and gain "...": a 20-character name
        // becomes 18 characters, while one of exactly 15 is shown as is.
        if (mHelper.getUsername().length()>15) {
        	name=name.substring(0, 15)+"...";
		}
        tv_name.setText(name);
        rl_changenk.setOnClickListener(this);
        rl_changepwd.setOnClickListener(this);
        rl_changephone.setOnClickListener(this);
        rl_changemail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The title-bar back button closes this screen through BaseActivity.
        if (view.getId()==R.id.btn_back_title) {
			finishCurrentActivity();
		}else{
                Intent i=new Intent();
                // A click from any other view still reaches PasswordActivity, only without a key
                // extra.
                switch (view.getId()) {
				case R.id.rl_changenk:
					i.putExtra("key", "rl_changenk");
					break;
				case R.id.rl_changepwd:
					i.putExtra("key", "rl_changepwd");
					break;
				case R.id.rl_changephone:
					i.putExtra("key", "rl_changephone");
					break;
				case R.id.rl_changemail:
					i.putExtra("key", "rl_changemail");
					break;
        		}
                // All four rows share one destination, told apart only by the key string, which
                // matches the row's id name.
                i.setClass(MyInfoActivity.this, PasswordActivity.class);
                startActivity(i);
        }
    }

}
