package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Monitors the connection to the cache service.*/
final class StreamCacheServiceConnection
  implements ServiceConnection {
	final Audio77176 activity;

	StreamCacheServiceConnection(Audio77176 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// cacheServiceBound is set only once audioCacheService is assigned.
		activity.cacheServiceBound = true;
		activity.audioCacheService
				.requestPlayback("Audio77176_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before resetCacheState runs.
		activity.cacheServiceBound = false;
		activity.resetCacheState();
	}
}
