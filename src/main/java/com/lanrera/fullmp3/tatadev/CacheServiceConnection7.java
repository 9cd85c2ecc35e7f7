/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * serviceReady and asks the service to handle "Audio77131_cache.dat". On disconnect it clears
 * serviceReady and resets the cache state. Both callbacks end by calling getPlaylistMode and
 * ignore what it returns.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio77131 activity;

    CacheServiceConnection7(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast through ServiceBinder to AudioCacheService, so a binder of any other
        // type throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceReady = true;
        this.activity.cacheService.requestPlayback("Audio77131_cache.dat");
        this.activity.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceReady = false;
        this.activity.resetCacheState();
        this.activity.getPlaylistMode();
    }
}
