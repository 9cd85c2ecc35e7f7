/*
 * Connects the Audio77172 activity to the cache service. On connect it stores the service, marks
 * it bound and asks it to play the activity's own cache file. On disconnect it clears the bound
 * flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection172 implements ServiceConnection {

    final Audio77172 activity;

    AudioCacheConnection172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder whose service
        // is an AudioCacheService.
        activity.cacheService = (com.lanrera.fullmp3.tatadev.AudioCacheService) ((com.lanrera.fullmp3.tatadev.ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestPlayback("Audio77172_cache.dat");
        Audio77172.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        activity.cacheServiceBound = false;
        Audio77172.access$7400(activity);
        Audio77172.access$4600();
    }
}
