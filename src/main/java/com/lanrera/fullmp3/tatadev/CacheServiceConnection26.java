/*
 * Service connection that keeps the bound cache service on the activity and its cacheBound flag in
 * step with the binding state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
	final Audio77163 activity;

	CacheServiceConnection26(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
		// throws ClassCastException here.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		activity.cacheBound = true;
		activity.cacheService.requestPlayback("Audio77163_cache.dat");
		Audio77163.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The bound flag is cleared before disableCacheFeatures runs.
		activity.cacheBound = false;
		Audio77163.disableCacheFeatures(activity);
		Audio77163.getPlaybackMode();
	}
}
