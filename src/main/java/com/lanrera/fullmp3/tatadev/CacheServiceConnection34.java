/*
 * Links the activity to the cache service. On connect it stores the service, marks it bound and
 * passes a fixed data file name to requestPlayback. On disconnect it clears the flag and the
 * activity's cache references.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection34 implements ServiceConnection {

    CacheServiceConnection34(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService, and any
        // other binder throws ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestPlayback("Audio77180_cache.dat");
        Audio77180.getPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio77180.clearCacheRefs(activity);
        Audio77180.getPlayMode();
    }

    final Audio77180 activity;
}
