/*
 * Starts PushService on every broadcast it receives, without looking at the intent's action.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RootCompleteReceiver extends BroadcastReceiver {
  protected Context context = null;

  @Override
  public void onReceive(Context context, Intent intent) {

    context.startService(new Intent(context, PushService.class));
  }
}
