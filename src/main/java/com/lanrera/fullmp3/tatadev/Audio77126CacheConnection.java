package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77126 to the cache service, which then loads this screen's cache file.
 */
final class Audio77126CacheConnection implements ServiceConnection {
	final Audio77126 activity;

	Audio77126CacheConnection(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestPlayback("Audio77126_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The audioCacheService reference is kept; the tracks' cache entries are matched again.
		activity.cacheServiceBound = false;
		activity.resetCacheState();
	}
}
