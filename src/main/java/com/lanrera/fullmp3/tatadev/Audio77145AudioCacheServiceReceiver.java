package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from AudioCacheService. */
public class Audio77145AudioCacheServiceReceiver extends BroadcastReceiver {
  /** The activity. */
  Audio77145 activity;

  /**
   * Overridden only because BroadcastReceiver declares onReceive abstract.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The activity takes no action on cache service broadcasts.
  }
}
