/*
 * Tracks the binding to the cache service for the radio activity. On connect it stores the
 * service, sets serviceBoundFlag and calls requestPlayback with that activity's cache file name.
 * On disconnect it clears the flag and resets the cache state. Both paths end with
 * getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Connection for monitoring the audio caching service
final class RadioCacheServiceConnection implements ServiceConnection {

	private final Audio77155 activity;

	RadioCacheServiceConnection(Audio77155 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.serviceBoundFlag = true;
		activity.cacheService.requestPlayback("Audio77155_cache.dat");
		activity.getPlaylistMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBoundFlag = false;
		activity.resetCacheState();
		activity.getPlaylistMode();		
	}

}
