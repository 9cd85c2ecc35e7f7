/*
 * Connects Audio77146 to the audio cache service. On connect it stores the service, sets audioFlag
 * and requests playback of Audio77146_cache.dat. On disconnect it clears audioFlag and the cache
 * state. Both paths call the static getPlaybackListener and ignore its return value.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77146CacheConnection
    implements ServiceConnection
{

    Audio77146CacheConnection(Audio77146 audio77146)
    {
        super();
        activity = audio77146;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.audioFlag = true;
        activity.audioCacheService.requestPlayback("Audio77146_cache.dat");
        Audio77146.getPlaybackListener();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.audioFlag = false;
        Audio77146.clearCacheState(activity);
        Audio77146.getPlaybackListener();
    }

    private final Audio77146 activity;
}
