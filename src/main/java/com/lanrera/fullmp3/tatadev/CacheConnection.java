/*
 * Handles the cache service binding for an Audio77158 activity. On connect it stores the service,
 * sets playerActive, points the service at this activity's cache file and then reads the playlist
 * mode. On disconnect it clears playerActive, resets cache state and reads the mode again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection{

	CacheConnection(final Audio77158 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder binder) {
		// Connect to the now-bound service
		audio.audioCacheService =
			(AudioCacheService) ((ServiceBinder) binder).getService();
		audio.playerActive = true;
		// Point the cache service at this activity's cache file
		audio.audioCacheService.requestPlayback("Audio77158_cache.dat");
		audio.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName component) {
		audio.playerActive = false;
		audio.resetCacheState();
		audio.getPlaylistMode();
	}

	private final Audio77158 audio;

}
