/*
 * Connects Audio77177 to the cache service. On connect it stores the service, sets serviceReady
 * and calls requestPlayback with a fixed data-file name. On disconnect it clears serviceReady and
 * resets the screen's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
    final Audio77177 activity;

    CacheServiceConnection32(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or this cast fails.
        activity.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
        activity.serviceReady = true;
        activity.audioCacheService.requestPlayback("Audio77177_cache.dat");
        activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceReady = false;
        activity.resetCacheState();
        activity.getPlaylistMode();
    }
}
