/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * audioFlag and requests playback of the activity's cache file. On disconnect it clears audioFlag
 * and resets the cache state. Both paths then call getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77145CacheConnection
    implements ServiceConnection
{

    Audio77145CacheConnection(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.audioFlag = true;
        activity.audioCacheService.requestPlayback("Audio77145_cache.dat");
        activity.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioFlag = false;
        activity.resetCacheState();
        activity.getPlaylistMode();
    }

    private final Audio77145 activity;
}
