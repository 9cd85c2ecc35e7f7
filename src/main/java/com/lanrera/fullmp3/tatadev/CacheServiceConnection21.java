/*
 * Receives the cache service binding for Audio77159. On connect it stores the service, sets
 * playerActive and requests playback of a fixed cache file name; on disconnect it clears
 * playerActive and calls the activity's access helpers.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
    final Audio77159 activity;

    CacheServiceConnection21(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName ComponentName, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.playerActive = true;
        activity.audioCacheService.requestPlayback("Audio77159_cache.dat");
        Audio77159.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName p1) {
        activity.playerActive = false;
        Audio77159.access$7400(activity);
        Audio77159.access$4600();
    }
}
