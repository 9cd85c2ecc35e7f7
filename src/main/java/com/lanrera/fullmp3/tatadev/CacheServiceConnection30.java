/*
 * Binds the player to the audio cache service and keeps its reference and connected flag in step
 * with the binding. On connect it asks the service to play from a named file; on disconnect it
 * clears the player's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection {
    final Audio77170 player;

    CacheServiceConnection30(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to ServiceBinder, so this works only for a service that returns that
        // binder type.
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.player.serviceFlag = true;
        this.player.audioCacheService.requestPlayback("Audio77170_cache.dat");
        this.player.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.player.serviceFlag = false;
        // Clears the cached state so the player stops using data from the lost service.
        Audio77170.clearCacheState(this.player);
        this.player.getPlaylistMode();
    }
}
