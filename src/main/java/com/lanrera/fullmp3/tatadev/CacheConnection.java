package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheConnection implements ServiceConnection{

	CacheConnection(final Audio77158 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder binder) {
		// Connect to the now-bound service
		audio.audioCacheService =
			(AudioCacheService) ((ServiceBinder) binder).getService();
		// playerActive tracks this cache binding and is cleared on disconnect.
		audio.playerActive = true;
		// Point the cache service at this activity's cache file
		audio.audioCacheService.setCacheFile("Audio77158_cache.dat");
		Audio77158.getSavedPosition();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName component) {
		audio.playerActive = false;
		// A lost connection also triggers the unbind, not just a cleared flag.
		Audio77158.unbindCacheService(audio);
		Audio77158.getSavedPosition();
	}

	private final Audio77158 audio;

}
