/*
 * Handles the second activity's binding to the audio cache service. On connect it stores the
 * service, sets audioBound, passes its own cache file name to requestPlayback and reads the
 * play-order preference. On disconnect it clears the flag, resets the cache state and reads the
 * preference again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection
{

    final Audio77142 activity;

    CacheServiceConnection23(Audio77142 owner)
    {
        activity = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.audioBound = true;
        activity.cacheService.requestPlayback("Audio77142_cache.dat");
        activity.getPlayOrderPref();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioBound = false;
        // The flag is cleared before resetCacheState runs.
        activity.resetCacheState();
        activity.getPlayOrderPref();
    }

}
