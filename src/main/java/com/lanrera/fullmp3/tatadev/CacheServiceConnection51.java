package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection51
        implements ServiceConnection {

    final Audio77088 activity;

    CacheServiceConnection51(Audio77088 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws before cacheBound is set.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.audioCacheService.requestPlayback("Audio77088_cache.dat");
        Audio77088.currentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the cache service also clears the activity's cache state, not just the flag.
        activity.cacheBound = false;
        Audio77088.clearCacheState(activity);
        Audio77088.currentIndex();
    }
}
