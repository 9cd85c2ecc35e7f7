/*
 * ServiceConnection that hands the bound AudioCacheService to Audio77151. On connect it stores the
 * service, sets cacheBound and requests playback with a named cache file; on disconnect it clears
 * the flag and resets the cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77151CacheConnection implements ServiceConnection {
    final Audio77151 player;

    Audio77151CacheConnection(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.player.cacheService = (AudioCacheService) binder.getService();
        this.player.cacheBound = true;
        this.player.cacheService.requestPlayback("Audio77151_cache.dat");
        this.player.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The cacheService field still references the disconnected service.
        this.player.cacheBound = false;
        this.player.resetCacheState();
        this.player.getPlaylistMode();
    }
}
