/*
 * Binds the cache service for the activity. On connect it stores the service, sets the bound flag
 * and passes a fixed file name to requestPlayback. On disconnect it clears the flag and notifies
 * the activity. Both callbacks call the static getPlaybackOptions and ignore its result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {

  final Audio77167 activity;

  CacheServiceConnection28(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {

    activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    activity.cacheServiceBound = true;

    activity.audioCacheService.requestPlayback("Audio77167_cache.dat");

    Audio77167.getPlaybackOptions();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {

    activity.cacheServiceBound = false;
    activity.onCacheServiceLost();
    Audio77167.getPlaybackOptions();
  }
}
