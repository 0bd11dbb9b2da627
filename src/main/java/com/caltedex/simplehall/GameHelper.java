/*
 * Works out each game's status and acts on a tap according to that status. Status codes run from
 * DEVELOPING (0) to INSTALL (3). checkGameInstallStatus sets them from the installed package
 * version, and clickGame shows a notice, starts or stops a download, or launches the game.
 * Download state lives on GameData objects that the grid and list adapters also read, so clickGame
 * refreshes the adapter it was given after each change. startInstall hands a downloaded file to
 * the system installer, and GameListUI is the callback interface the host activity implements.
 */
package com.caltedex.simplehall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.GameHallApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.app.util.LogUtil;
import org.app.util.PackageUtil;

public class GameHelper {
   private static final String TAG = GameHelper.class.getSimpleName();
   protected static final int RESULT_EDIT_CITY = 15;
   protected static final int RESULT_INSTALL = 59;
   private static final String MY_GAME_KEY = "MYGAMEKEY";
   /**
    * checkGameInstallStatus only updates entries whose status is greater than 0. DEVELOPING
    * entries (0) therefore keep their status.
    */
   public static final int DEVELOPING = 0;
   public static final int UNINSTALL = 1;
   public static final int UPGRADE = 2;
   public static final int INSTALL = 3;
   
   public static final String testURL="http://static.downloads.example/downloads/android/Game_V2.0.apk";

   /**
    * If saved state exists, copies every key from listStatus into it (overwriting matching keys)
    * and returns the saved bundle. Otherwise listStatus is returned unchanged.
    */
   public static Bundle addListStatus( Bundle savedInstanceState,Bundle listStatus) {
      if (savedInstanceState !=null) {
          savedInstanceState.putAll(listStatus);
          listStatus = savedInstanceState ;
       } 
      return listStatus;
   }

public static void clickGame(Activity  activity,GameData data,BaseAdapter dataListAdapter) {
    switch (data.status) {
    case DEVELOPING:
        Toast.makeText(activity, R.string.gameWaiting, Toast.LENGTH_LONG).show();
        break;
    case UNINSTALL:
    case UPGRADE:
        // A second tap on a downloading item stops the download. A first tap starts it.
        if (data.downloading) {
            // At exactly 100 the activity is asked to install before the download is stopped. The
            // cast requires the activity to implement GameListUI.
            if(data.rate==100){
                ((GameListUI)activity).startInStall(data.id);
            }
             // The flag and rate are reset on both paths, so the progress label hides and later
             // restarts from 0.
             data.downloading=false;
             DownloadManager.getInstance().stopDownload(data.id);
             data.rate=0;
        } else {
            // The flag is set before the download is handed to DownloadManager, so the redraw
            // below already shows the label at 0%.
            data.downloading = true;
            DownloadManager.getInstance().startDownload(data);
            data.rate=0;
        }
        dataListAdapter.notifyDataSetChanged();
        break;
    // INSTALL and any unrecognised status launch the game.
    default:
        try {
            Intent intent = new Intent();
            // Launches the game's own activity by explicit component. Any failure, such as a
            // missing package or activity, is caught, logged and reported in a toast.
            intent.setComponent(new ComponentName(data.packageName, data.mainActivity));
            // Empty strings are sent when no account is logged in.
            String userName = "";
            String password = "";
            if(GameHallApplication.instance.account!=null){
                userName = GameHallApplication.instance.account.getUserName();
                password = GameHallApplication.instance.account.getPassword();
            }
            intent.putExtra("useranme", userName);
            intent.putExtra("password", password);
            activity.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.w(TAG, e);
            Toast.makeText(activity, R.string.startGameError, Toast.LENGTH_LONG).show();
        }
    }
}

public static List<String> checkGameInstallStatus(Activity activity,List<GameData> dataList) {
      List<String> installIDList  = new ArrayList<String>();
      for(GameData gameListData:dataList){
          if(gameListData.status>0){
              // A negative version means the package is not installed. If packageVersion is 5, an
              // installed 3 gives UPGRADE and an installed 5 or higher gives INSTALL.
              int version = PackageUtil.getPackageVersion(activity,gameListData.packageName);
              if(version<0){
                  gameListData.status=UNINSTALL;
              }else if(version<gameListData.packageVersion){
                  gameListData.status=UPGRADE;
              }else{
                  gameListData.status=INSTALL;
              }
          }   
      }
      // Runs after the statuses are set, so DownloadManager merges its download data into the
      // updated entries.
      DownloadManager.getInstance().mergeDownloadData(dataList);
      return installIDList ;
  }

/**
 * Finds DownloadManager's saved file for the id and opens it with the package-archive MIME type,
 * which sends it to the system installer.
 */
public static void startInstall(Context activity, int id){
    File saveFile = DownloadManager.getInstance().getSaveFile(id);
    Uri uri = Uri.fromFile(saveFile); 
    Intent installIntent = new Intent(Intent.ACTION_VIEW);
    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
    activity.startActivity(installIntent);
}

/**
 * Host callbacks: receiveDownloadInfo for each progress update, and startInStall to install a
 * finished download by id.
 */
public interface GameListUI{
    public void receiveDownloadInfo(int id,int downloadRate);
    
    public void startInStall(int id);
}

}
