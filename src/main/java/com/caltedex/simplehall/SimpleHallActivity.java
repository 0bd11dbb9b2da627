/*
 * Shows a game list fetched over HTTP and follows each game's download through to its install.
 * Each time the activity resumes, it registers as the DownloadManager's download handler and
 * requests the game list file. doHttpResponse then parses the list, checks which games are
 * installed and passes it to GameListComponent. Progress from receiveDownloadInfo is posted to
 * downloadHandler, which updates the download status and refreshes the list. At 100 percent it
 * starts the install. onPause unregisters the handler, so progress callbacks reach only a resumed
 * activity.
 */
package com.caltedex.simplehall;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.caltedex.simplehall.GameHelper.GameListUI;
import com.caltedex.simplehall.login.MainHelper;
import com.caltedex.simplehall.model.Constant;
import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.GameHallApplication;
import com.caltedex.simplehall.model.GameParser;
import com.caltedex.simplehall.support.HttpHelper;
import com.caltedex.simplehall.support.MessageID;
import com.caltedex.simplehall.support.PopupWindowDialog;

import java.util.ArrayList;
import java.util.List;

import org.app.net.IHttpResponse;
import org.app.util.FileUtils;
import org.app.util.LogUtil;

public class SimpleHallActivity extends BaseActivity implements IHttpResponse,GameListUI,OnClickListener {
    private final static String TAG=SimpleHallActivity.class.getSimpleName();

    private GameListComponent gameListComponent;
    /**
     * Message code that downloadHandler shows as a network-error toast. Any other what value is
     * read as a progress update.
     */
    public final static int backGroundError=9;
    private GameData installGameData;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameHallApplication.onCreate(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.game_user_list);
        ListView listView=(ListView)findViewById(R.id.pull_list);
        gameListComponent=new GameListComponent(this,listView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Starts with an empty list so the view has an adapter before the first HTTP response
        // arrives.
        gameListComponent.setData(new ArrayList<GameData>());
        createSDCardDir();
	}


    @Override
    protected void onPause(){
        // Clearing the handler stops DownloadManager from calling back into a paused activity.
        // onResume registers it again.
        DownloadManager.getInstance().registerDownloadHandler(null);
        super.onPause();
    }


    @Override
    protected void onResume(){
        DownloadManager.getInstance().registerDownloadHandler(this);
        // Sent on every resume, so the list is fetched again each time the activity comes back to
        // the foreground.
        HttpHelper.sendRequest_getGameFile(this);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean flag=false;
        // Only the back key is consumed, and it quits. All other keys return false without calling
        // super.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            flag=true;
            quit();
        }
        return flag;
    }

    private void quit(){
        if(PopupWindowDialog.isShowing()){
            PopupWindowDialog.cancel();
        }
        MainHelper.quit(this);
    }

    @Override
    public  void doHttpCanceled(Object ...params) {
    }


    @Override
    public void doHttpResponse(Object ...params) {
        // params[1] must be the Integer request id; only MSG_GET_GAME_LIST_FILE is handled.
        int requestID=(Integer)params[1];
        switch(requestID){
            case MessageID.MSG_GET_GAME_LIST_FILE:
                List<GameData> list=GameParser.getGameList();
                // An empty parse result only shows a toast, so the list currently shown is kept.
                if(list.size()==0){
                    Toast.makeText(this,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Install status is checked before the list is handed to the component, so the
                // rows are built from the updated data.
                GameHelper.checkGameInstallStatus(this,list);
                gameListComponent.setData(list);
                break;
            default:
                break;
        }
    }

    public void onClick(View view){
        if(view.getId()==R.id.btn_back){
            quit();
        }
    }

    @Override
    public void receiveDownloadInfo(int gameId, int rate) {
        // Packs the values into a message with what 0, arg1 as the game id and arg2 as the rate;
        // gameId 5 at 40 percent becomes what=0, arg1=5, arg2=40.
        Message msg=downloadHandler.obtainMessage(0,gameId,rate);
        downloadHandler.sendMessage(msg);
    }

    @Override
    public void startInStall(int gameId) {
        GameHelper.startInstall(this,gameId);
    }

    Handler downloadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == backGroundError){
                Toast.makeText(SimpleHallActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }else{
                int id=msg.arg1;
                int rate=msg.arg2;
                LogUtil.d(TAG,"handleMessage download rate"+rate+" id "+id);
                // The status is updated before notifyDataSetChanged so the redrawn rows show the
                // new rate.
                DownloadManager.getInstance().checkDownloadStatus(id,rate);
                gameListComponent.notifyDataSetChanged();
                // Any message with a rate of 100 or more starts an install, so a repeated 100
                // report calls startInStall again.
                if(rate>=100){
                   startInStall(id);
                }
            }
        };
    };

    /**
     *     首界面先创建SD卡创建路径
     */
    private void createSDCardDir(){
        // Called once from onCreate, checking the six paths one after another.
        FileUtils.checkFile(Constant.PATH_CACHE);
        FileUtils.checkFile(Constant.PATH_TEMP);
        FileUtils.checkFile(Constant.PATH_CAMERA);
        FileUtils.checkFile(Constant.PATH_MYPIC);
        FileUtils.checkFile(Constant.PATH_UPDATE);
        FileUtils.checkFile(Constant.PATH_DRAFT);
    }

}
