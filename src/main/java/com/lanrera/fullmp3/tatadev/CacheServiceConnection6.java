/*
 * Connects the owning Audio77130 to its cache service. Connecting stores the service, sets the
 * bound flag and loads the cache file. Disconnecting clears the flag and the owner's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio77130 audio;

    CacheServiceConnection6(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts require the binder to be a ServiceBinder that serves an AudioCacheService; any
        // other type throws ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.loadCache("Audio77130_cache.dat");
        Audio77130.getListOffset();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        Audio77130.clearCacheState(audio);
        Audio77130.getListOffset();
    }
}
