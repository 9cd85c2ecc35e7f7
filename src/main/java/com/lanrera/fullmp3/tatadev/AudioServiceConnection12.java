/*
 * Reconciles an Audio77089 screen with its playback service once bound. It records the service,
 * refreshes the seek bar and views, and restores playback if paused. It then merges playlists: an
 * empty service takes the screen's list, and a matching one replaces the screen's list and
 * adapter. With needsPlaylistSync set it restores shuffle and repeat. finishServiceBinding always
 * runs last. Disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection12 implements ServiceConnection {

	private final Audio77089 audio;

	AudioServiceConnection12(final Audio77089 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio77089.updatePlaybackViews();

		// The Paused state is the only one handed to restorePausedPlayback.
		if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio77089.restorePausedPlayback(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {

			final Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A missing or empty service playlist is filled from the screen. Otherwise a matching
			// service playlist replaces the screen's copy and adapter; a non-matching one does not.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlayOrder(Audio77089.syncPlayOrder());
			}
			else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.refresh();
				audio.audioService.setPlayOrder(Audio77089.syncPlayOrder());
				Audio77089.syncPlayOrder();

				final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio77089.syncPlayOrder();

			// Shuffle and repeat are restored only when a screen playlist exists and this flag is
			// set.
			if (audio.needsPlaylistSync) {
				Audio77089.restoreShuffle(audio);
				Audio77089.restoreRepeat(audio);
			}
		}

		Audio77089.finishServiceBinding(audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.serviceBound = false;
	}
}
