/*
 * Connects the Audio77138 owner to the AudioCacheService: on connect it stores the service, sets
 * cacheEnabled and asks it for the owner's cache file; on disconnect it clears the flag and resets
 * the cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{
	final Audio77138 owner;

	CacheServiceConnection22(Audio77138 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		owner.cacheEnabled = true;
		owner.audioCacheService.requestPlayback("Audio77138_cache.dat");
		owner.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		owner.cacheEnabled = false;
		owner.resetCacheState();
		owner.getPlaylistMode();
	}
}
