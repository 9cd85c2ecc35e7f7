/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * pendingBind and asks the service to handle "Audio77132_cache.dat". On disconnect it clears
 * pendingBind and resets the cache state. Both callbacks end by calling getPlaylistMode and ignore
 * what it returns.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    final Audio77132 activity;

    AltCacheServiceConnection(Audio77132 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast through ServiceBinder to AudioCacheService, so a binder of any other
        // type throws ClassCastException here.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.pendingBind = true;
        this.activity.audioCacheService.requestPlayback("Audio77132_cache.dat");
        this.activity.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.pendingBind = false;
        this.activity.resetCacheState();
        this.activity.getPlaylistMode();
    }
}
