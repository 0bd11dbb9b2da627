/*
 * Shows one of three update dialogs, chosen by the dialog_type intent extra. Type 1 offers a new
 * version with its description, type 2 asks whether to cancel the running download, and type 3
 * reports a failed download and offers a retry. Each positive button calls VersionService to
 * start, cancel or restart the download. The shared negative button only dismisses. Every button
 * and the back key finish the activity. initEvent must run in onCreate before onResume builds the
 * dialog with those listeners.
 */
package com.caltedex.simplehall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caltedex.simplehall.service.VersionService;

import org.app.util.LogUtil;

public class UpdateDialogActivity extends BaseActivity{
	
	 private final String TAG="UpdateDialogActivity";
	
	/**
	 * -1 is the default when the extra is absent. For any value other than 1, 2 or 3, onResume
	 * shows no dialog and the activity stays open until back is pressed.
	 */
	private int dialog_type=-1;
	
	private OnClickListener ok_event_is_download=null;
	private OnClickListener cancel_event_is_download=null;
	
	private OnClickListener ok_event_cancel_download=null;
	private OnClickListener ok_event_re_download=null;
	
	private String newVersionInfo=null;
	
	/**
	 * Guards onResume so that returning to this activity does not stack a second dialog on the
	 * first.
	 */
	private boolean dialog_shown=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        Intent inte=getIntent();//获取意图
        
        dialog_type = inte.getIntExtra("dialog_type", -1);
        newVersionInfo = inte.getStringExtra("newVersionInfo");
        
        LogUtil.d(TAG, "------msg_type ="+String.valueOf(dialog_type));
        
        // The listeners are built here because onResume passes them to showDialog. Without this
        // call the buttons would get null listeners.
        this.initEvent();
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only closes the activity and leaves any download as it is.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onResume() {
		super.onResume();
		
		// The dialog is built on the first resume only; it stays up across later ones.
		if(dialog_shown){
			return;
		}
		dialog_shown=true;
		if(dialog_type==1){
			showDialog("检测到新版本：\n\n"+newVersionInfo+"\n\n是否现在升级?", ok_event_is_download, cancel_event_is_download); 
		}else if(dialog_type==2){
			showDialog(findString(R.string.dialog_cancel_update), ok_event_cancel_download, cancel_event_is_download); 
		}else if(dialog_type==3){
			showDialog(findString(R.string.dialog_download_version_fail), ok_event_re_download, cancel_event_is_download); 
		}
	}


    private void initEvent() {
    	
    	// Each listener does its action and then finishes the activity, so this activity lives
    	// only as long as its dialog.
    	this.ok_event_is_download=new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	VersionService.startDownloadNewVersion();
            	UpdateDialogActivity.this.finish();
            }
        };
        // Used as the negative button for all three dialog types. It dismisses and finishes
        // without calling VersionService.
        this.cancel_event_is_download=new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	UpdateDialogActivity.this.finish();
            }
        };
        
        this.ok_event_cancel_download=new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	VersionService.cancelDownloadNewVersion();
            	UpdateDialogActivity.this.finish();
            }
        };
        this.ok_event_re_download=new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	VersionService.restartDownloadNewVersion();
            	UpdateDialogActivity.this.finish();
            }
        };
    }

	/**
	 * Every dialog has the app name as its title and the same confirm and cancel labels. Only the
	 * message and listeners vary.
	 */
	private void showDialog(String msg,OnClickListener ok_event,OnClickListener cancel_event) {
        new AlertDialog.Builder(this)
        .setTitle(R.string.app_name)
        .setMessage(msg)
        .setPositiveButton(findString(R.string.dialog_btn_confirm),ok_event )
        .setNegativeButton(findString(R.string.dialog_btn_cancel), cancel_event)
        .create()
        .show();
    }
    
}
