package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77083 to the cache service, which then loads this screen's cache file.
 */
final class Audio77083CacheConnection implements ServiceConnection {
	final Audio77083 activity;

	Audio77083CacheConnection(final Audio77083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		activity.cacheService.requestPlayback("Audio77083_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The cacheService reference is kept; the tracks' cache entries are matched again.
		activity.cacheBound = false;
		activity.resetCacheState();
	}
}
