/*
 * Connects the Audio77116 activity to the cache service. On connect it keeps the service from the
 * binder, sets cacheBound and requests playback of the "Audio77116_cache.dat" name. On disconnect
 * it clears cacheBound and calls the activity's disconnect handler.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio77116 activity;

    CacheServiceConnectionAlt(Audio77116 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName who, IBinder binder) {
        // The casts require a ServiceBinder holding an AudioCacheService; any other binder throws
        // ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestPlayback("Audio77116_cache.dat");
        Audio77116.getStoredMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName who) {
        this.activity.cacheBound = false;
        Audio77116.handleCacheDisconnect(activity);
        Audio77116.getStoredMode();
    }
}
