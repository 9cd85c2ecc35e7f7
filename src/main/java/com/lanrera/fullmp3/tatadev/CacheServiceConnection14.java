/*
 * Binds the activity to the audio cache service. On connect, it stores the service, sets
 * serviceBound and requests playback of a fixed cache file name. On disconnect, it clears the flag
 * and the activity's cache state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class CacheServiceConnection14 implements ServiceConnection {

	final PlaybackActivity activity;

	CacheServiceConnection14(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService =
			(AudioCacheService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		// This call runs only after audioCacheService has been assigned just above, so the cast
		// service is never null here.
		activity.audioCacheService.requestPlayback("Audio77144_cache.dat");
		PlaybackActivity.getPlayOrder();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
		PlaybackActivity.clearCacheState(activity);
		PlaybackActivity.getPlayOrder();
	}
	
}
