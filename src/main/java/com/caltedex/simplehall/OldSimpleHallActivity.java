/*
 * Main screen: shows the game grid, logs in the user named in the launching intent, and reacts to
 * HTTP responses and download progress. onCreate builds the grid and requests the game file,
 * creates cache directories, then opens LoginActivity or sends a provider login. doHttpResponse
 * stores the account from a login reply, and on a game-list reply it sets install statuses before
 * filling the grid. Download progress arrives through receiveDownloadInfo and goes through
 * downloadHandler, which updates DownloadManager, redraws the grid and starts installation at 100
 * percent. The activity registers as DownloadManager's handler only between onResume and onPause.
 */
package com.caltedex.simplehall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caltedex.simplehall.login.LoginActivity;
import com.caltedex.simplehall.login.MainHelper;
import com.caltedex.simplehall.login.RegisterActivity;
import com.caltedex.simplehall.model.Account;
import com.caltedex.simplehall.model.Constant;
import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.GameHallApplication;
import com.caltedex.simplehall.model.GameParser;
import com.caltedex.simplehall.model.User;
import com.caltedex.simplehall.support.HttpHelper;
import com.caltedex.simplehall.support.MessageID;
import com.caltedex.simplehall.support.PopupWindowDialog;

import java.util.ArrayList;
import java.util.List;

import org.app.net.IHttpResponse;
import org.app.util.FileUtils;
import org.app.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class OldSimpleHallActivity extends BaseActivity implements
		IHttpResponse, GameHelper.GameListUI
{
	private GameGridComponent gameGridComponent;

   public static final boolean TEST=false;
	public static final String TAG = OldSimpleHallActivity.class.getSimpleName();
	/**
	 * A message what code kept apart from 0, the code receiveDownloadInfo uses for progress.
	 */
	public static final int backGroundError = 9;
	

    @Override
    public void receiveDownloadInfo(int id, int downloadRate) {
        // Packs the update as what 0, arg1 id and arg2 rate, so the handler takes the progress
        // branch.
        Message msg  = downloadHandler.obtainMessage(0,id,downloadRate);
        downloadHandler.sendMessage(msg);
    }  

    @Override
    public void startInStall(int id) {
        GameHelper.startInstall(this,id);
    }
    
    /**
     * Created without a Looper argument, so it runs messages on the thread that constructs the
     * activity. Grid updates therefore happen there, whichever thread reports progress.
     */
    Handler downloadHandler = new Handler(){
       public void handleMessage(Message msg) {
           if(msg.what==backGroundError){
               Toast.makeText(OldSimpleHallActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
           }else{
               int id = msg.arg1;
               int rate=msg.arg2;
               LogUtil.d(TAG, "handleMessage download rate"+rate+" id "+id);
               // DownloadManager updates its state before the redraw, so the grid shows the new
               // rate.
               DownloadManager.getInstance().checkDownloadStatus(id,rate);
               gameGridComponent.notifyDataSetChanged();
               // A rate of 100 for id 7 opens the installer for the file saved for id 7.
               if(rate>=100){
                   startInStall(id);
               }
           }
       }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Application-wide setup runs before any view is built.
		GameHallApplication.onCreate(this);
      // Must come before setContentView inside iniView. Requesting a window feature after content
      // is set throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		iniView(savedInstanceState);
		createSDCardDir();
		// Login runs last, after the grid and directories exist.
		checkUser();
	}

	@Override
	protected void onPause() {
	    // Clears the registration so no download callbacks reach this activity while it is paused.
	    // onResume registers it again.
	    DownloadManager.getInstance().registerDownloadHandler(null);
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    DownloadManager.getInstance().registerDownloadHandler(this);
	    // The game file is requested on every resume. Together with the request in iniView, a
	    // fresh start sends it twice.
	    HttpHelper.sendRequest_getGameFile(this);    
	    super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back closes an open popup first and quits only when none is showing. Other keys return
		// false so default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (PopupWindowDialog.isShowing())
			{
				PopupWindowDialog.cancel();
			} else
			{
			 MainHelper.quit(this);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void doHttpResponse(Object... param)
	{
		// param[0] carries the response body and param[1] the Integer request id.
		int requestID = (Integer) param[1];
		switch (requestID)
		{
		case MessageID.MSG_LOGIN:
			PopupWindowDialog.cancel();
			JSONObject jsonObject = (JSONObject) param[0];
			if (jsonObject == null)
			{
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			} else
			{
				try
				{
					// err_msg is read first, so a reply without it goes to the catch block and
					// shows the generic failure, even when success is 2.
					String errorMSG = jsonObject.getString("err_msg");
					// success 2 stores a new Account with sn and uid, and 1 opens registration.
					// Any other value shows err_msg, or the generic text when err_msg is empty.
					if (jsonObject.getInt("success") == 2)
					{
						String sn = jsonObject.getString("sn");
						String uid = jsonObject.getString("uid");
						Account account = new Account();
						account.setSn(sn);
						account.setUid(uid);
						GameHallApplication.instance.account = account;
					}
					else if (jsonObject.getInt("success") == 1)
					{
						Intent intent = new Intent(this, RegisterActivity.class);
						startActivity(intent);

					} else
					{
						if ("".equals(errorMSG))
						{
							Toast.makeText(this, getString(R.string.net_login_fail), Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(this, errorMSG, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.net_login_fail), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case MessageID.MSG_GET_GAME_LIST_FILE:
			// The list comes from GameParser, not from the response parameters. An empty result is
			// reported as a network error and leaves the grid as it was.
			List<GameData> dataList = GameParser.getGameList();
			if(dataList.size()==0){
				 Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}else{
				// Statuses are set before setData so the first draw already shows the right icons
				// and download state.
				GameHelper.checkGameInstallStatus(this,dataList);
				gameGridComponent.setData(dataList);
			}
			break;
		default:
			break;
		}
	}

	public void doHttpCanceled(Object... param)
	{
	}

	private void checkUser()
	{
		// A null result, meaning no username extra, sends the user to LoginActivity instead of
		// logging in.
		User user = getUserFromIntent();
		GameHallApplication.instance.user = user;
		if (user == null)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else
		{
			loginUser(user);
		}
	}

	private void loginUser(User userPara)
	{
		User user = GameHallApplication.instance.user;
		// Reads the user from the application, not the parameter. checkUser stored the same object
		// just before the call.
		HttpHelper.sendRequest_LoginProvider(this, user.userName, user.token, user.provider);
	}

	private User getUserFromIntent()
	{
		Intent intent = getIntent();
		User user = new User();
		user.id = intent.getStringExtra("uid");
		user.userName = intent.getStringExtra("username");
		if (user.userName == null)
		{
			user = null;
		} else
		{
			user.password = intent.getStringExtra("password");
			user.sex = intent.getBooleanExtra("sex", true);
			user.nickName = intent.getStringExtra("nickname");
			user.token = intent.getStringExtra("token");
			// The provider comes from a string resource, not from the intent.
			user.provider = getString(R.string.provider);
		}
		return user;
	}

	private User getTestUser()
	{
		User user = new User();
		user.userName = "testplayer1";
		user.token = "sss";
		user.provider = getString(R.string.provider);
		user.nickName = user.userName;
		user.sex = false;
		return user;
	}

	private void iniView(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		// The grid is inserted at child index 1, so the game layout's root must already have at
		// least one child. Otherwise addView throws.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.game, null);
		setContentView(root);
		
		gameGridComponent = new GameGridComponent(this);
		root.addView(gameGridComponent.getView(), 1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Starts with an empty grid until the game-list response fills it.
		gameGridComponent.setData(new ArrayList<GameData>());

		HttpHelper.sendRequest_getGameFile(this);
	}

	private void createSDCardDir()
	{
		// Makes sure each cache and working directory named in Constant is in place before
		// anything uses it.
		FileUtils.checkFile(Constant.PATH_CACHE);
		FileUtils.checkFile(Constant.PATH_TEMP);
		FileUtils.checkFile(Constant.PATH_CAMERA);
		FileUtils.checkFile(Constant.PATH_MYPIC);
		FileUtils.checkFile(Constant.PATH_UPDATE); // 更新文件目录
		FileUtils.checkFile(Constant.PATH_DRAFT); // 草稿箱目录
	}
}
