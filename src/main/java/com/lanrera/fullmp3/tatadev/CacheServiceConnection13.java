/*
 * Handles binding to the cache service for Audio77143. On connect it stores the service, marks it
 * as bound, requests playback for a fixed file name and reads the playlist mode. On disconnect it
 * clears the bound flag, resets the cache state and reads the mode again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
	final Audio77143 player;

	CacheServiceConnection13(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		player.audioCacheService.requestPlayback("Audio77143_cache.dat");
		player.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		player.serviceBound = false;
		player.resetCacheState();
		player.getPlaylistMode();
	}
}
