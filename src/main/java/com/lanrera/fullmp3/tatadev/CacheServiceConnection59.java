/*
 * Holds the link to an AudioCacheService for Audio77104. On connect it takes the service out of
 * the ServiceBinder, stores it, sets serviceStarted and passes a fixed cache file name to
 * requestPlayback. On disconnect it clears serviceStarted and calls clearCacheState. Both
 * callbacks end by calling getSavedListIndex.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService.
 * Handles binding/unbinding of the cache service.
 */
final class CacheServiceConnection59 implements ServiceConnection {
    final Audio77104 activity;

    CacheServiceConnection59(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService; any other binder throws ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceStarted = true;
        activity.cacheService.requestPlayback("Audio77104_cache.dat");
        Audio77104.getSavedListIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceStarted = false;
        Audio77104.clearCacheState(activity);
        Audio77104.getSavedListIndex();
    }
}
