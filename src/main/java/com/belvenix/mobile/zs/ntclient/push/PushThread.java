/*
 * Background loop that polls a push endpoint once a minute while the network is open. It turns a
 * new message into a notification that opens vote1NewActivity on the message's page URL. The last
 * send time is kept in PreferencesModel and sent as msgtime in each request, and it is updated
 * only after a notification is posted. Interrupting the thread ends the loop at its next sleep.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.belvenix.mobile.zs.ntclient.activity.vote1NewActivity;
import com.belvenix.mobile.zs.ntclient.model.PreferencesModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.utils.BitmapUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.caltedex.simplehall.R;

import java.util.HashMap;

class PushThread extends Thread {

  private Context context;
  private static boolean isHandStop = false;
  /**
   * Poll interval in milliseconds: 60 000, which is one minute.
   */
  public static final long SLEEPTIME = 60 * 1000;
  private PreferencesModel mModel;

  public PushThread(Context c) {

    this.context = c;
  }

  @Override
  public void run() {

    super.run();
    mModel = PreferencesModel.getInstance(context);
    String pushtime;
    while (true) {
      isHandStop = true;
      if (NetworkUtils.isOpenNetwork(context)) {
        pushtime = mModel.get_pushtime_config();
        String smsurl =
            "http://push-api.example/api.php?op=app_msg_push&action=getAndroidMsg&siteid=5&msgtime="
                + pushtime;
        String scontent = WAPI.get_content_from_remote_url(smsurl, 0);
        HashMap<String, String> msgmap = new HashMap<String, String>();
        // parse_push_result fills msgmap and returns a code; only 0 leads to a notification below.
        int result = WAPI.parse_push_result(scontent, msgmap);
        // A message counts only when it has a non-empty sendtime. title and h5url are then
        // trimmed, so both must be present in the map.
        if (msgmap.get("sendtime") != null && !"".equals(msgmap.get("sendtime"))) {
       String title = msgmap.get("title").trim();
       String h5url = msgmap.get("h5url").trim();
         pushtime = msgmap.get("sendtime").trim();
        NewsInfo ni = new NewsInfo();
       // The page URL travels in playurl, which sendNotice passes on to the activity.
       ni.playurl=h5url;
       ni.title=title;
       if(result==0 &&!"".equals(h5url)){
          sendNotice(title,ni);
          // The saved time moves forward only after a notification is posted, so it never passes a
          // message that was not shown.
          if(!"".equals(pushtime))
          mModel.save_pushtime_config(pushtime);
       }
        }
      }


      try {
        // Returning here on interruption is how PushService.onDestroy ends the loop.
        sleep(SLEEPTIME);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  @Override
  public void interrupt() {

    isHandStop = false;
    super.interrupt();
  }

  @Override
  public boolean isInterrupted() {

    isHandStop = false;
    return super.isInterrupted();
  }

  @SuppressWarnings("deprecation")
  private void sendNotice(String msg,NewsInfo ni) {
    String packageName = context.getPackageName();
    // Builds a custom layout from the launcher icon and the message text. The notification uses
    // all default sounds and effects and clears itself when tapped.
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    int icon = R.drawable.ic_launcher;
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, msg, when);
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    notification.defaults = Notification.DEFAULT_ALL;
    Drawable dicon = context.getResources().getDrawable(icon);
    RemoteViews contentView = new RemoteViews(packageName, com.renmeza.mobile.jrwz.R.layout.app_notification);
    contentView.setImageViewBitmap(com.renmeza.mobile.jrwz.R.id.image,BitmapUtils.drawableToBitmap(dicon));
    contentView.setTextViewText(com.renmeza.mobile.jrwz.R.id.text, msg);
    notification.contentView = contentView;
    // The activity receives fromNotification=true and the page URL under the key newsInfo.
    Intent i = new Intent(context, vote1NewActivity.class); 
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("fromNotification", true);
    i.putExtra("newsInfo", ni.playurl);
    // Request code 0 with FLAG_UPDATE_CURRENT and a fixed notify id mean each new push replaces
    // the previous notification and its extras.
    notification.contentIntent=PendingIntent.getActivity(context, 0,i, PendingIntent.FLAG_UPDATE_CURRENT);
    nm.notify(2344578, notification);
  }

}
