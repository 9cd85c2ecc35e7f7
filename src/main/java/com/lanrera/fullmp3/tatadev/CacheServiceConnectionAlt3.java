/*
 * Binds Audio77169 to the cache service. On connect it stores the service, marks it bound and asks
 * it to play from a fixed cache file name. On disconnect it clears the bound flag and then resets
 * the activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {

    final Audio77169 audio;

    CacheServiceConnectionAlt3(Audio77169 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; a failed cast throws before cacheServiceBound is
        // set.
        audio.cacheService = (AudioCacheService)(((ServiceBinder)service).getService());
        audio.cacheServiceBound = true;

        audio.cacheService.requestPlayback("Audio77169_cache.dat");

        audio.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before resetCacheState runs.
        audio.cacheServiceBound = false;
        audio.resetCacheState();
        audio.getShuffleMode();
    }

}
