/*
 * Receives the cache service binding for an Audio77058 screen. On connect it stores the service,
 * sets cacheBound and asks the service to load Audio77058_cache.dat. On disconnect it clears
 * cacheBound and calls resetCacheService on the owner. Both paths then call getCurrentSelection.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77058CacheConnection implements ServiceConnection {
    private final Audio77058 audio;

    Audio77058CacheConnection(Audio77058 owner) {
        audio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        // Charger la base de données du cache.
        audio.audioCacheService.requestPlayback("Audio77058_cache.dat");
        Audio77058.getCurrentSelection();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        Audio77058.resetCacheService(audio);
        Audio77058.getCurrentSelection();
    }
}
