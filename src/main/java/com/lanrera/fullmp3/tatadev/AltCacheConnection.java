/*
 * Connects the activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound, calls requestPlayback with a per-activity data file name and reads the
 * playlist mode. On disconnect it clears the flag and resets cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheConnection
    implements ServiceConnection
{

    AltCacheConnection(Audio77166 owner)
    {
        activity = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast assumes the bound service returns a ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestPlayback("Audio77166_cache.dat");
        activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        activity.resetCacheState();
        activity.getPlaylistMode();
    }

    final Audio77166 activity;
}
