/*
 * Tracks the cache service binding for the player. On connect it stores the service, sets
 * serviceReady and passes a file name to requestPlayback. On disconnect it clears the flag and
 * resets the player's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** AudioCacheService ServiceConnection */
final class CacheServiceConnection54 implements ServiceConnection {
	
	final Audio77096 player;
	
	/**
	 * Creates a new CacheServiceConnection.
	 */
	CacheServiceConnection54(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is assumed to be a ServiceBinder that wraps an AudioCacheService.
		player.audioCacheService = (AudioCacheService) (((ServiceBinder) service).getService());
		
		player.serviceReady = true;
		
		player.audioCacheService.requestPlayback("Audio77096_cache.dat");
		
		player.getPlaylistMode();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		player.serviceReady = false;
		Audio77096.resetCacheState(player);
		
		player.getPlaylistMode();
	}
}
