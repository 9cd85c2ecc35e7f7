package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection36 implements ServiceConnection {
	final Audio77185 activity;

	CacheServiceConnection36(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// Storing the service first lets the refresh that the bound flag allows use it;
		// requestPlayback gets a fixed file name.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.showAds = true;
		activity.audioCacheService.requestPlayback("Audio77185_cache.dat");
		activity.getShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Stops refreshes and closes the timer; cacheService keeps its last reference.
		activity.showAds = false;
		activity.resetCacheState();
		activity.getShuffleMode();
	}
}
