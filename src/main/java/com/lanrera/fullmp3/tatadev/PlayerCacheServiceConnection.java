/*
 * Receives the cache service binding for an Audio77175 activity. On connect it stores the service,
 * sets playerReady and asks the service for playback of a named cache file. On disconnect it
 * clears the flag and resets the activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Monitors the connection to the cache service.*/
final class PlayerCacheServiceConnection
  implements ServiceConnection {
	final Audio77175 activity;

	PlayerCacheServiceConnection(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.playerReady = true;
		// playerReady is already true when this request runs.
		activity.audioCacheService
				.requestPlayback("Audio77175_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before resetCacheState runs.
		activity.playerReady = false;
		activity.resetCacheState();
	}
}
