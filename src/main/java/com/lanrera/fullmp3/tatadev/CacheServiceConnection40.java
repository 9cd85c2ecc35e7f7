/*
 * Stores the bound cache service on the activity and tracks whether it is bound. On connect it
 * unwraps the binder, sets the bound flag, asks the service for playback of a fixed cache file
 * name and re-reads the playlist mode; on disconnect it clears the flag and resets the activity's
 * cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection40 implements ServiceConnection {
    final Audio77061 activity;

    CacheServiceConnection40(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
        // throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;

        activity.audioCacheService.requestPlayback("Audio77061_cache.dat");

        activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.cacheServiceBound = false;
        activity.resetCacheState();

        activity.getPlaylistMode();
    }
}
