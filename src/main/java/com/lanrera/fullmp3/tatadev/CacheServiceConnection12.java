/*
 * Handles the first activity's binding to the audio cache service. On connect it stores the
 * service, marks it bound and passes the activity's cache file name to requestPlayback. On
 * disconnect it clears the flag and notifies the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection
{

    final Audio77141 activity;

    CacheServiceConnection12(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast throws ClassCastException if the service hands back any other binder type.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.audioCacheService.requestPlayback("Audio77141_cache.dat");
        Audio77141.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
        Audio77141.onServiceUnbound(activity);
        Audio77141.getSavedPosition();
    }

}
