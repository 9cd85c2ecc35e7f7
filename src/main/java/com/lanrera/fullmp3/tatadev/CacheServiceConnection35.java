/*
 * Stores the cache service on the player activity when it binds and requests playback with the
 * activity's cache file name. On disconnect it clears the bound flag and resets the activity's
 * cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection35 implements ServiceConnection {

    private final Audio77181 player;

    CacheServiceConnection35(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must wrap an AudioCacheService through ServiceBinder, or these casts throw.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheBound = true;

        player.audioCacheService.requestPlayback("Audio77181_cache.dat");
        Audio77181.getPlayMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        player.cacheBound = false;
        player.resetCacheState();
        Audio77181.getPlayMode();
    }
}
