/*
 * Connects the audio cache service to an Audio77100 screen. On connect it stores the service, sets
 * cacheServiceConnected and requests playback of "Audio77100_cache.dat". On disconnect it clears
 * the flag and resets cache state. Both paths end by calling getShuffleMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56 implements ServiceConnection {

    final Audio77100 player;

    CacheServiceConnection56(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise the
        // casts throw ClassCastException.
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheServiceConnected = true;
        this.player.audioCacheService.requestPlayback("Audio77100_cache.dat");
        this.player.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.cacheServiceConnected = false;
        Audio77100.resetCacheState(this.player);
        this.player.getShuffleMode();
    }
}
