package com.belvenix.mobile.zs.ntclient.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
  @Override
  public void onCreate() {

    new PushThread(this).start();
  }

  @Override
  public IBinder onBind(Intent arg0) {

    return null;
  }
}
