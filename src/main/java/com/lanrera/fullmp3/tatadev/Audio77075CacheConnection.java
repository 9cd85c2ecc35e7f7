/*
 * Keeps the activity's cacheService and cacheBound in step with the service binding. On connect it
 * passes this activity's own data file name to requestPlayback. On disconnect it clears the flag,
 * then calls clearCacheConnection.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77075CacheConnection implements ServiceConnection {
   final Audio77075 activity;

   Audio77075CacheConnection(Audio77075 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws
      // ClassCastException.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.activity.cacheBound = true;
      this.activity.cacheService.requestPlayback("Audio77075_cache.dat");
      Audio77075.getPendingPlayMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      Audio77075.clearCacheConnection(this.activity);
      Audio77075.getPendingPlayMode();
   }
}
