/*
 * Handles the playback service binding for an Audio77158 activity. On connect it stores the
 * service, sets serviceBound, updates the seek bar and mode indicators, and calls
 * startTimeBlinking only when the state is Paused. It then reconciles playlists: a missing or
 * empty service playlist is replaced by the activity's, while a matching one replaces the
 * activity's and is handed to the adapter. Either way the service is refreshed and given the
 * activity's play order. Disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection158 implements ServiceConnection {

	PlayerServiceConnection158(final Audio77158 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder binder) {
		// Connect to the now-bound service
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		// Update state when service connected
		audio.updateSeekBar();
		audio.updateModeIndicators();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlinking();
		}
		if (audio.playlist != null) {
			if (audio.audioService != null) {
				// Hand our playlist to the service if it has none,
				// otherwise adopt the service's playlist if it matches.
				final Playlist p = audio.audioService.getPlaylist();
				if ((p == null)||(p.size() == 0)) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
					final PlayOrder position = audio.getPlaylistMode();
					audio.audioService.setPlayOrder(position);
				} else {
					// When the two playlists do not match, neither side is changed and the service
					// keeps its own playlist.
					if(audio.playlist.matches(p)) {
						audio.playlist = p;
						audio.audioService.refresh();
						final PlayOrder position = audio.getPlaylistMode();
						audio.audioService.setPlayOrder(position);
						audio.getPlaylistMode();
						final PlaylistAdapter adapter =
							(PlaylistAdapter) audio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				}
				audio.getPlaylistMode();
				// A pending sync pushes the activity's playlist to the service and rebuilds the
				// list adapter from the list view.
				if (audio.pendingPlaylistSync) {
					audio.syncServicePlaylist(audio.playlist);
					audio.updateListAdapter(audio.getListView());
				}
			}
		}
		// This runs even when the activity has no playlist, so cache state is reset on every
		// connect.
		audio.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName component) {
		audio.serviceBound = false;
	}

	private final Audio77158 audio;

}
