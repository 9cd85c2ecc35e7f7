/*
 * Connection callback for the audio cache service. On connect it takes the service from the
 * ServiceBinder, sets audioSetupDone and loads the cache file "Audio77189_cache.dat". On
 * disconnect it clears the flag and has the activity release the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection38
    implements ServiceConnection
{
    final Audio77189 activity;

    CacheServiceConnection38(Audio77189 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        this.activity.audioSetupDone = true;
        this.activity.audioCacheService.loadCache("Audio77189_cache.dat");
        Audio77189.isDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.audioSetupDone = false;
        this.activity.releaseCacheService();
        Audio77189.isDebugEnabled();
    }
}
