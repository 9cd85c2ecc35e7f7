/*
 * Binds Audio77164 to the cache service. On connect it stores the service taken from the binder,
 * sets isRunning and passes a named data file to requestPlayback. On disconnect it clears
 * isRunning and calls back into the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {

    CacheServiceConnection27(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.isRunning = true;
        // Must run after cacheService is assigned on the line above, since the call goes through
        // that field.
        activity.cacheService.requestPlayback("Audio77164_cache.dat");
        Audio77164.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.isRunning = false;
        Audio77164.access$7400(activity);
        Audio77164.access$4600();
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
