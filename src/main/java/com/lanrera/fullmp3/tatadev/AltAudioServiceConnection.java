/*
 * Reconciles an Audio77090 screen with its playback service once the bind completes. It records
 * the service, marks it bound, and refreshes the seek bar and indicators. It then merges
 * playlists: an empty service takes the screen's list, and a matching service list replaces the
 * screen's list and adapter. Cache state is always cleared at the end. Disconnect only clears
 * serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {

	private final Audio77090 audio;

	AltAudioServiceConnection(final Audio77090 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		audio.updateIndicators();

		// Only the Paused state starts blinking; every other state keeps the indicators as just
		// updated.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startBlinking();
		}

		// Without a screen playlist there is nothing to merge, but cache state is still cleared
		// below.
		if (audio.playlist != null && audio.audioService != null) {

			final Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A missing or empty service playlist is filled from the screen. Otherwise a matching
			// service playlist wins and replaces the screen's copy and adapter.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {

				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlayOrder(audio.getShuffleMode());
			}
			else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.refresh();
				audio.audioService.setPlayOrder(audio.getShuffleMode());
				audio.getShuffleMode();

				final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			audio.getShuffleMode();

			if (audio.needsPlaylistSync) {
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
			}
		}

		audio.clearCacheState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.serviceBound = false;
	}
}
