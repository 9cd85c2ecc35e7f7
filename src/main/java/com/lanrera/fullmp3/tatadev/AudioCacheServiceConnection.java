/*
 * Binds an Audio77089 screen to its cache service. Connect stores the service, sets pendingFlag
 * and requests playback of a fixed cache file name. Disconnect clears the flag and the cache
 * state. Both then call the static syncPlayOrder and discard its result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

	private final Audio77089 audio;

	AudioCacheServiceConnection(final Audio77089 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.pendingFlag = true;
		audio.audioCacheService.requestPlayback("Audio77089_cache.dat");
		Audio77089.syncPlayOrder();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.pendingFlag = false;
		Audio77089.clearCacheState(audio);
		Audio77089.syncPlayOrder();
	}
}
