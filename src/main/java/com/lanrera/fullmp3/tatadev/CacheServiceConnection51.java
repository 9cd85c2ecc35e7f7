/*
 * Bind callback for the cache service. On connect it stores the bound service on the activity,
 * sets infoLoading, asks the service for playback of a fixed cache file name and rereads the
 * shuffle mode. On disconnect it clears infoLoading, resets cache state and rereads the shuffle
 * mode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection51
        implements ServiceConnection {

    final Audio77087 activity;

    CacheServiceConnection51(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws before infoLoading is set.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.infoLoading = true;
        activity.audioCacheService.requestPlayback("Audio77087_cache.dat");
        activity.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.infoLoading = false;
        activity.resetCacheState();
        activity.getShuffleMode();
    }
}
