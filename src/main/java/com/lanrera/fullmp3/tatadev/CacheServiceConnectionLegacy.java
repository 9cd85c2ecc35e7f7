/*
 * Holds the link to an AudioCacheService for Audio77106. On connect it stores the service from the
 * ServiceBinder, sets serviceConnected and passes a fixed cache file name to requestPlayback. On
 * disconnect it clears the flag and calls clearCacheState. Both callbacks end with
 * getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService.
 * Handles binding/unbinding of the cache service.
 */
final class CacheServiceConnectionLegacy implements ServiceConnection {
    final Audio77106 activity;

    CacheServiceConnectionLegacy(Audio77106 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.audioCacheService.requestPlayback("Audio77106_cache.dat");
        activity.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
        Audio77106.clearCacheState(activity);
        activity.getPlaylistMode();
    }
}
