/*
 * Connects the activity to its cache service. On connect it stores the service, sets
 * pendingRestore and asks for playback of the named cache file. On disconnect it clears
 * pendingRestore and resets the cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Audio77147 audio;

    CacheServiceConnection15(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // These casts expect a ServiceBinder that holds an AudioCacheService; any other binder
        // throws ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.pendingRestore = true;
        audio.cacheService.requestPlayback("Audio77147_cache.dat");
        audio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.pendingRestore = false;
        audio.resetCacheState();
        audio.getPlaylistMode();
    }
}
