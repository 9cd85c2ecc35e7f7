/*
 * Holds the owner's audio cache service binding. Connecting stores the service, marks it bound and
 * requests playback of the screen's cache file. Disconnecting clears the flag and resets the
 * owner's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77129CacheServiceConnection implements ServiceConnection {
	final Audio77129 owner;

	Audio77129CacheServiceConnection(Audio77129 context) {
		owner = context;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder yielding an AudioCacheService, or the casts throw.
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.cacheServiceBound = true;

		owner.audioCacheService.requestPlayback("Audio77129_cache.dat");
		owner.getShuffleMode();
	}

	public final void onServiceDisconnected(ComponentName className) {
		owner.cacheServiceBound = false;
		owner.resetCacheState();
		owner.getShuffleMode();
	}
}
