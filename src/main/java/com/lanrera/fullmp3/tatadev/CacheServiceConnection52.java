/*
 * Connects Audio77092 to the cache service. On connect it stores the service taken from the
 * ServiceBinder, sets serviceBound and calls requestPlayback with its own file name. On disconnect
 * it clears the flag and resets the activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection52 implements ServiceConnection {
    final Audio77092 activity;


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a ServiceBinder wrapping an AudioCacheService. Any other binder fails
        // with ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.cacheService.requestPlayback("Audio77092_cache.dat");
        activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.resetCacheState();
        activity.getPlaylistMode();
    }

    CacheServiceConnection52(Audio77092 activity) {
        this.activity = activity;

    }
}
