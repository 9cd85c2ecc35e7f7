/*
 * Same connect and disconnect steps as the Audio77085 cache binding, but for Audio77086, with its
 * own cache file name and resetCacheState on disconnect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection {
    final Audio77086 activity;

    CacheServiceConnectionB2(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Requires a ServiceBinder; another binder type fails the cast.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.isPlayerActive = true;
        this.activity.audioCacheService.requestPlayback("Audio77086_cache.dat");
        // The value returned by getShuffleMode is discarded here.
        this.activity.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.isPlayerActive = false;
        this.activity.resetCacheState();
        this.activity.getShuffleMode();
    }
}
