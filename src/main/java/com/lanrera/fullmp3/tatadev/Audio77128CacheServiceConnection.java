/*
 * Binds the owner screen to the audio cache service. On connect it stores the service, marks it
 * bound and requests playback of the screen's cache file. On disconnect it clears the bound flag
 * and runs an owner helper.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77128CacheServiceConnection implements ServiceConnection {
	final Audio77128 owner;

	Audio77128CacheServiceConnection(Audio77128 context) {
		owner = context;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder yielding an AudioCacheService, or the casts throw
		// ClassCastException.
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.cacheServiceBound = true;

		owner.audioCacheService.requestPlayback("Audio77128_cache.dat");
		Audio77128.access$4600();
	}

	public final void onServiceDisconnected(ComponentName className) {
		owner.cacheServiceBound = false;
		Audio77128.access$7400(owner);
		Audio77128.access$4600();
	}
}
