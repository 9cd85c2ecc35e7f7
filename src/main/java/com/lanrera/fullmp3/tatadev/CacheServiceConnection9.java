/*
 * Connects the Audio77137 owner to the AudioCacheService: on connect it stores the service, sets
 * isCacheBound and requests the owner's cache file; on disconnect it clears the flag and resets
 * the cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
	final Audio77137 owner;

	CacheServiceConnection9(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		// This cast throws ClassCastException unless the service returns a ServiceBinder.
		owner.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		owner.isCacheBound = true;
		owner.cacheService.requestPlayback("Audio77137_cache.dat");
		owner.getShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.isCacheBound = false;
		owner.resetCacheState();
		owner.getShuffleMode();
	}
}
