package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it for playback using this activity's own data file name.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection
{
    final Audio77125  activity;
    
    CacheServiceConnectionAlt2(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
    	// Bound to the cache service: cast the IBinder to get the service instance
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // serviceReady tracks this binding and is cleared on disconnect before resetCacheState
        // runs.
        activity.serviceReady = true;
        
        // The file name differs per activity; Audio77124 passes "Audio77124_cache.dat".
        activity.audioCacheService.requestPlayback("Audio77125_cache.dat");
        activity.getPlaylistMode();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceReady = false;
        activity.resetCacheState();
	    activity.getPlaylistMode();
    }
}
