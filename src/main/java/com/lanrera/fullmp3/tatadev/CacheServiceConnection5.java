/*
 * On bind, stores the cache service in the host and sets serviceBound. On disconnect, clears both,
 * so host code can check serviceBound or a null audioCacheService before using the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the connection to the audio cache service.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    
    final Audio77127 host;
    
    CacheServiceConnection5(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.host.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        this.host.serviceBound = true;
        // The request goes through the host field, so it must follow the assignment above; the
        // service is given the cache file name Audio77127_cache.dat.
        this.host.audioCacheService.requestPlayback("Audio77127_cache.dat");
this.host.getShuffleMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.host.serviceBound = false;
        this.host.audioCacheService = null;
        this.host.getShuffleMode();
    }
}
