/*
 * Keeps the activity's cache-service fields in step with the binding. On connect it stores the
 * service, sets serviceStarted, asks the service for playback of a named data file and calls
 * getPlaylistMode. On disconnect it clears the flag, resets cache state and calls getPlaylistMode
 * again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection
{
  //-----------------------------------------------------------------------
  public void onServiceConnected(ComponentName componentName, IBinder service)
  {
    // Get the service object.
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    // serviceStarted is set before requestPlayback runs, so it is already true if that call
    // throws.
    activity.serviceStarted = true;

    // Set up the datastore.
    activity.audioCacheService.requestPlayback("Audio77171_cache.dat");

    activity.getPlaylistMode();
  }

  //-----------------------------------------------------------------------
  public void onServiceDisconnected(ComponentName name)
  {
    // The flag is cleared before resetCacheState, so that call sees the service as stopped.
    activity.serviceStarted = false;
    Audio77171.resetCacheState(activity);

    activity.getPlaylistMode();
  }

  //-----------------------------------------------------------------------
  CacheServiceConnection31(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
