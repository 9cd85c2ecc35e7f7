/*
 * Connection callbacks for the audio cache service: connecting stores the service and sets
 * cacheBound, and disconnecting clears the flag and notifies the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection47 implements ServiceConnection {

    final Audio77076 activity;

    CacheServiceConnection47(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheService = cacheService;
        activity.cacheBound = true;
        // Runs only after the field is set, because the call goes through activity.cacheService.
        activity.cacheService.requestPlayback("Audio77076_cache.dat");
        Audio77076.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio77076.onCacheDisconnected(activity);
        Audio77076.getPlaybackMode();
    }
}
