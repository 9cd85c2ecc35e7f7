/*
 * Connects Audio77110 to the cache service. On connect it stores the service, marks it bound,
 * loads the named cache file and refreshes the cache state. On disconnect it clears the bound
 * flag, detaches the service and refreshes again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AudioServiceConnection15 implements ServiceConnection {

	AudioServiceConnection15(Audio77110 enclosing_activity) {
		
		activity = enclosing_activity;
	}

	public void onServiceConnected(ComponentName name, IBinder iservice) {
		
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		activity.cacheService = (AudioCacheService)((ServiceBinder)iservice).getService();
		activity.cacheServiceBound = true;
		activity.cacheService.loadCache("Audio77110_cache.dat");
		activity.refreshCacheState();
	}
	
	public void onServiceDisconnected(ComponentName name) {

		activity.cacheServiceBound = false;
		activity.detachCacheService();
		activity.refreshCacheState();
	}
    
    private Audio77110 activity;
}
