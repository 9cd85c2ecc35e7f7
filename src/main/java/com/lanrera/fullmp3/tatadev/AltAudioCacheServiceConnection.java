/*
 * Binds an Audio77090 screen to its cache service. On connect it stores the service, sets
 * pendingFlag and asks the service to play a fixed cache file name. On disconnect it clears the
 * flag and the cache state. Both paths end by calling getShuffleMode and ignore its result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioCacheServiceConnection implements ServiceConnection {

	private final Audio77090 audio;

	AltAudioCacheServiceConnection(final Audio77090 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.pendingFlag = true;

		audio.audioCacheService.requestPlayback("Audio77090_cache.dat");
		audio.getShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.pendingFlag = false;
		audio.clearCacheState();
		audio.getShuffleMode();
	}
}
