/*
 * Binds the activity to the cache service. On connect it stores the service, marks it connected
 * and requests playback with a fixed file name. On disconnect it clears the flag and the
 * activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection45 implements ServiceConnection {
    final Audio77073 activity;

    CacheServiceConnection45(final Audio77073 a) {
        this.activity = a;
    }

    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException here.
        this.activity.cache = ((AudioCacheService) ((ServiceBinder) service).getService());
        this.activity.cacheConnected = true;
        this.activity.cache.requestPlayback("Audio77073_cache.dat");
        this.activity.getPendingIndex();
    }

    public void onServiceDisconnected(final ComponentName arg0) {
        this.activity.cacheConnected = false;
        this.activity.clearCacheState();
        this.activity.getPendingIndex();
    }
}
