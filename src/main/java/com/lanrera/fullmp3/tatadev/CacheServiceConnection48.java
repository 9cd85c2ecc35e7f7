/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and loads the cache data file. On disconnect it clears the bound flag and lets the activity
 * react to losing the cache.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection48 implements ServiceConnection {
	final PlaylistActivity player;

	CacheServiceConnection48(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		player.cacheBound = true;

		// The cache is loaded only once the service reference and bound flag are set, so later
		// code sees a bound service with its data loading.
		player.cacheService
				.loadCache("Audio77079_cache.dat");

		PlaylistActivity.getSavedState();

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheBound = false;

		// The flag is cleared before onCacheUnbound runs, so that handler already sees the service
		// as unbound.
		PlaylistActivity.onCacheUnbound(player);

		PlaylistActivity.getSavedState();

	}
}
