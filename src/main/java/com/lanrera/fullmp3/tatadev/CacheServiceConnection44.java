/*
 * Connects Audio77071 to the cache service. On connect it stores the service, sets
 * cacheServiceBound and requests playback of "Audio77071_cache.dat". On disconnect it clears the
 * flag and calls onServiceReady. Both callbacks end by calling getShuffleMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection44 implements ServiceConnection {
    final Audio77071 activity;

    CacheServiceConnection44(Audio77071 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestPlayback("Audio77071_cache.dat");

        activity.getShuffleMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.onServiceReady();

        activity.getShuffleMode();
    }
}
