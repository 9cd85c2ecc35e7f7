/*
 * Receives the cache service binding for an Audio77174 screen. On connect it stores the service,
 * sets playbackRequested and asks it to load Audio77174_cache.dat. On disconnect it clears the
 * flag and calls resetCacheState. Both paths then call getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77174CacheConnection implements ServiceConnection {
    private final Audio77174 audio;

    Audio77174CacheConnection(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.playbackRequested = true;
        // Charger la base de données du cache.
        audio.audioCacheService.requestPlayback("Audio77174_cache.dat");
        audio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.playbackRequested = false;
        audio.resetCacheState();
        audio.getPlaylistMode();
    }
}
