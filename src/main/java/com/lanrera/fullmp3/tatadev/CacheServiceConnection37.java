/*
 * Binds Audio77186 to its cache service. On connect it stores the service taken from the binder,
 * marks audio setup done and asks the service to play from the activity's own cache file. On
 * disconnect it clears that flag and hands the loss to the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection37 implements ServiceConnection
{
    final Audio77186 activity;
    
    CacheServiceConnection37(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; otherwise the casts
        // throw ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.audioSetupDone = true;
        activity.audioCacheService.requestPlayback("Audio77186_cache.dat");
        
        Audio77186.getPlaybackMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioSetupDone = false;
        Audio77186.onCacheServiceLost(activity);
        
        Audio77186.getPlaybackMode();
    }
}
