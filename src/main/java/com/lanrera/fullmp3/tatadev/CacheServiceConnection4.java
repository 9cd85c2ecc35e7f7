/*
 * Handles the binding to the cache service for Audio77124. On connect it stores the service, sets
 * cacheBound and calls requestPlayback with the activity's data file name. On disconnect it clears
 * cacheBound and calls onCacheDisconnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Audio77124  activity;
    
    CacheServiceConnection4(Audio77124  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
    	// Bound to the cache service: cast the IBinder to get the service instance
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;
    	
        activity.audioCacheService.requestPlayback("Audio77124_cache.dat");
        // The static getCurrentIndex result is discarded.
        Audio77124.getCurrentIndex();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
    	// Only the flag is cleared here; audioCacheService keeps its reference.
    	activity.cacheBound = false;
    	activity.onCacheDisconnected();
	    Audio77124.getCurrentIndex();
    }
}
