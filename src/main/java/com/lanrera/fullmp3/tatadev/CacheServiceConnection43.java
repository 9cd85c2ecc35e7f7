/*
 * Receives the cache service binding. On connect it stores the service from the binder, marks the
 * player ready, calls requestPlayback with a fixed cache file name and reloads shuffle mode. On
 * disconnect it clears readiness, resets cache loading and reloads shuffle mode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection43 implements ServiceConnection {
    final Audio77070 activity;

    CacheServiceConnection43(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts assume a ServiceBinder whose service is an AudioCacheService; any other binder
        // throws ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.playerReady = true;
        this.activity.cacheService.requestPlayback("Audio77070_cache.dat");
        this.activity.loadShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.playerReady = false;
        this.activity.resetCacheLoading();
        this.activity.loadShuffleMode();
    }
}
