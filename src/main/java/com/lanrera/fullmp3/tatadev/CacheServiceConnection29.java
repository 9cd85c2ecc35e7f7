/*
 * Binds Audio77168 to the cache service. On connect it stores the service, sets playbackPending
 * and asks the service to play from a fixed cache file name. On disconnect it clears
 * playbackPending before calling onCacheServiceLost, so that handler already sees the flag off.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {

    final Audio77168 audio;

    CacheServiceConnection29(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService)(((ServiceBinder)service).getService());
        audio.playbackPending = true;

        audio.cacheService.requestPlayback("Audio77168_cache.dat");

        Audio77168.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.playbackPending = false;
        Audio77168.onCacheServiceLost(audio);
        Audio77168.getSavedPosition();
    }

}
