/*
 * Connects the activity to the cache service. On connect it stores the service, sets
 * serviceStarted, calls requestPlayback with a per-activity data file name and reads the shuffle
 * mode. On disconnect it clears the flag and resets cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection165
    implements ServiceConnection
{

    CacheConnection165(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast assumes the bound service returns a ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.serviceStarted = true;
        activity.audioCacheService.requestPlayback("Audio77165_cache.dat");
        activity.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceStarted = false;
        activity.resetCacheState();
        activity.getShuffleMode();
    }

    final Audio77165 activity;
}
