/*
 * On connect, stores the AudioCacheService from the ServiceBinder in Audio77069, sets cacheBound
 * and passes "Audio77069_cache.dat" to requestPlayback; on disconnect, clears cacheBound and calls
 * unbindCache.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection42 implements ServiceConnection {
   final Audio77069 audio;

   CacheServiceConnection42(Audio77069 activity) {
      this.audio = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
      // ClassCastException.
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheBound = true;
      this.audio.cacheService.requestPlayback("Audio77069_cache.dat");
      Audio77069.getPlayOrder();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.audio.cacheBound = false;
      Audio77069.unbindCache(this.audio);
      Audio77069.getPlayOrder();
   }
}
