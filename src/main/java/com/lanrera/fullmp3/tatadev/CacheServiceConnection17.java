/*
 * On connect, stores the AudioCacheService taken from the binder, sets cacheBound, calls
 * requestPlayback with a fixed file name and resyncs the list position; on disconnect, clears the
 * flag and the cache state and resyncs again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
	final Audio77150 player;

	CacheServiceConnection17(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		player.cacheService = ((AudioCacheService) ((ServiceBinder) binder)
				.getService());
		player.cacheBound = true;
		player.cacheService.requestPlayback("Audio77150_cache.dat");
		Audio77150.syncListPosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheBound = false;
		Audio77150.clearCacheState(player);
		Audio77150.syncListPosition();
	}
}
