/*
 * Connects Audio77072 to the cache service. On connect it stores the service, sets serviceBound
 * and requests playback of "Audio77072_cache.dat". On disconnect it clears the flag and calls
 * clearCacheConnection. Both callbacks end by calling getPlayOrder.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5 implements ServiceConnection {
    final Audio77072 activity;

    CacheServiceConnectionAlt5(Audio77072 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        activity.serviceBound = true;
        activity.audioCacheService.requestPlayback("Audio77072_cache.dat");

        activity.getPlayOrder();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.clearCacheConnection();

        activity.getPlayOrder();
    }
}
