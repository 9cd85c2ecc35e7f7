/*
 * Binds Audio77188 to its cache service. On connect it stores the service, sets cacheServiceBound
 * and requests playback from the activity's own cache file name. On disconnect it clears the flag
 * and resets cache state. Both paths end with a call to getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection
{
    final Audio77188 activity;
    
    SecondaryCacheServiceConnection(Audio77188 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The casts throw ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestPlayback("Audio77188_cache.dat");
        
        activity.getPlaylistMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag is cleared before the cache state is reset, so that pass sees the service as gone.
        activity.cacheServiceBound = false;
        activity.resetCacheState();
        
        activity.getPlaylistMode();
    }
}
