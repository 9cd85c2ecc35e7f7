package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
	CacheServiceConnection20(Audio77156 activity) { this.activity = activity; }
	@Override public void onServiceConnected(ComponentName comp, IBinder binder) {
		this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// serviceStarted follows the cache binding and is cleared before onCacheDisconnected runs.
		this.activity.serviceStarted = true;
		// The file name is fixed per activity class.
		this.activity.cacheService.requestPlayback("Audio77156_cache.dat");
		Audio77156.getCurrentMode();
	}
	@Override public void onServiceDisconnected(ComponentName comp) {
		this.activity.serviceStarted = false;
		Audio77156.onCacheDisconnected(this.activity);
		Audio77156.getCurrentMode();
	}
	private final Audio77156 activity;
}
