/*
 * Receives audio cache broadcasts and, for every one, only calls the static
 * Audio77108.isCacheLoggingEnabled check.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77108AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio77108 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio77108.isCacheLoggingEnabled();
  }
}
