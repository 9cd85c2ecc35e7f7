/*
 * Holds the cache service for Audio77102. On connect it stores the service, sets serviceBound and
 * calls requestPlayback with "Audio77102_cache.dat". On disconnect it clears serviceBound and
 * calls onCacheServiceLost, while the audioCacheService field keeps its last value.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt6 implements ServiceConnection {
    final Audio77102 activity;


    CacheServiceConnectionAlt6(Audio77102 audio) {
        activity = audio;
    }



    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.audioCacheService.requestPlayback("Audio77102_cache.dat");
        Audio77102.getPlayOrder();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceBound = false;
        Audio77102.onCacheServiceLost(activity);
        Audio77102.getPlayOrder();
    }
}
