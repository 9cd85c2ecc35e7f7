/*
 * Connects the activity to its cache service. On connect it stores the service from the binder,
 * marks it bound, calls requestPlayback with a fixed file name and reads the playlist mode. On
 * disconnect it clears the bound flag, updates the service state and reads the mode again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection49 implements ServiceConnection {
   final Audio77084 activity;

   CacheServiceConnection49(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder binder) {
      // The cast expects the binder to be a ServiceBinder that wraps an AudioCacheService; any
      // other binder throws ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.audioCacheService.requestPlayback("Audio77084_cache.dat");
      this.activity.getPlaylistMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.activity.serviceBound = false;
      Audio77084.updateServiceState(this.activity);
      this.activity.getPlaylistMode();
   }
}
