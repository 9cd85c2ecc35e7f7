/*
 * Ties the activity to the cache service. On connect it stores the service, sets the connected
 * flag and calls requestPlayback with a fixed file name. On disconnect it clears the flag and lets
 * the activity release the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    
    final Audio77135 activity;
    
    CacheServiceConnection8(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceConnected = true;
        activity.audioCacheService.requestPlayback("Audio77135_cache.dat");
        Audio77135.getSoundType();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceConnected = false;
        activity.releaseCacheService();
        Audio77135.getSoundType();
    }
}
