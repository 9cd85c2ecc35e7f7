/*
 * Holds the cache service for Audio77101. On connect it stores the service, sets serviceBound and
 * calls requestPlayback with "Audio77101_cache.dat". On disconnect it clears serviceBound and
 * calls onCacheServiceLost, while the audioCacheService field keeps its last value.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection57 implements ServiceConnection {
    final Audio77101 activity;


    CacheServiceConnection57(Audio77101 audio) {
        activity = audio;
    }



    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.audioCacheService.requestPlayback("Audio77101_cache.dat");
        Audio77101.getPlayOrder();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceBound = false;
        Audio77101.onCacheServiceLost(activity);
        Audio77101.getPlayOrder();
    }
}
