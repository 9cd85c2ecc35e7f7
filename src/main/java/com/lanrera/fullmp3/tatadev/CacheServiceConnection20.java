/*
 * Tracks the cache service binding. Connecting stores the service, sets isCacheBound and asks it
 * to play the named file. Disconnecting clears the flag and resets the activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
	CacheServiceConnection20(Audio77156 activity) { this.activity = activity; }
	@Override public void onServiceConnected(ComponentName comp, IBinder binder) {
		this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// isCacheBound follows the cache binding and is cleared before resetCacheState runs.
		this.activity.isCacheBound = true;
		// The file name is fixed, so every connect requests the same entry.
		this.activity.cacheService.requestPlayback("Audio77156_cache.dat");
		this.activity.getPlaylistMode();
	}
	@Override public void onServiceDisconnected(ComponentName comp) {
		this.activity.isCacheBound = false;
		this.activity.resetCacheState();
		this.activity.getPlaylistMode();
	}
	private final Audio77156 activity;
}
