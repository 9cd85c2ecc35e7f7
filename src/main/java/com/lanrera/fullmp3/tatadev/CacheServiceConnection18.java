/*
 * Handles the cache service binding for the activity. On connect, it stores the service taken from
 * the binder, marks it bound and requests playback of a fixed cache file name. On disconnect, it
 * clears the bound flag and calls onCacheDisconnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {

	final Audio77153 audio;

	CacheServiceConnection18(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder binder) {
		// The cast throws ClassCastException if the binder is not a ServiceBinder.
		this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.audio.cacheServiceBound = true;
		
		this.audio.cacheService.requestPlayback("Audio77153_cache.dat");
		Audio77153.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
		this.audio.cacheServiceBound = false;
		Audio77153.onCacheDisconnected(this.audio);
		Audio77153.getPlayMode();
	}

}
