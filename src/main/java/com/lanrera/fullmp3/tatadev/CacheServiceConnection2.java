/*
 * Binds the activity to the audio cache service: on connect it stores the service, sets cacheBound
 * and loads the cache from "Audio77117_cache.dat"; on disconnect it clears cacheBound and lets the
 * activity react through onCacheDisconnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio77117 activity;

    CacheServiceConnection2(Audio77117 audio77117) {
        this.activity = audio77117;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
        // throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.loadCache("Audio77117_cache.dat");
        Audio77117.getPlayMode();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        Audio77117.onCacheDisconnected(this.activity);
        Audio77117.getPlayMode();
    }
}
