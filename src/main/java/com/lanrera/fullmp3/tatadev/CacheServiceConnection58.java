/*
 * Connects the player screen to the cache service. On connect it stores the service, marks it
 * started, requests the cache file and refreshes the playlist mode. On disconnect it clears the
 * flag and resets the cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection58 implements ServiceConnection {
    final Audio77103 player;

    CacheServiceConnection58(Audio77103 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.player.serviceStarted = true;
        this.player.cacheService.requestPlayback("Audio77103_cache.dat");
        this.player.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.player.serviceStarted = false;
        this.player.resetCacheState();
        this.player.getPlaylistMode();
    }
}
