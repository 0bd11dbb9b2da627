/*
 * Starts one PushService thread, a PushThread, when the service is created and interrupts it when
 * the service is destroyed. Binding is not supported, because onBind returns null.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
  private Thread thread;

  @Override
  public void onCreate() {

    (thread = new PushThread(this)).start();
  }

  @Override
  public void onDestroy() {
    thread.interrupt();
  }

  @Override
  public IBinder onBind(Intent arg0) {

    return null;
  }
}
