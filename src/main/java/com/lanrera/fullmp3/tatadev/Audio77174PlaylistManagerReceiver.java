/*
 * Applies playlist-manager broadcasts to an Audio77174 activity. Loaded and expanded results
 * install the manager's current playlist with the activity's existing repeat and play-order modes,
 * sync it into the activity and redraw the list and indicators. The list is then pushed to the
 * audio service when the service had no playlist or the same one. A not-loaded result asks for an
 * expansion, and both an expanded result and an ERROR_EXPANDING status hide the expanding
 * indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77174PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77174 audio;

	public Audio77174PlaylistManagerReceiver(Audio77174 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before audio.playlist is replaced, so the match is against the old list. A
			// null audioService makes it false, which also guards the service calls further down.
			boolean syncPlayer = audio.audioService != null
				&& (audio.audioService.getPlaylist() == null
				|| audio.audioService.getPlaylist().matches(audio.playlist));

			// Captured before the swap and written onto the incoming playlist, so the new list
			// keeps the current modes.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();

			/* If no playlist was loaded, stay with what we had before. */

			Playlist incomingList = Audio77174_PlaylistManager.getCurrentPlaylist();

			if (incomingList != null) {
				audio.playlist = incomingList;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);

				audio.syncServicePlaylist(audio.playlist);

				audio.updateListAdapter(audio.getListView());

				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());

				// Only the loaded path saves; an expanded playlist is not saved here.
				audio.savePlaylist();

				if (syncPlayer) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}

				audio.updateSeekBar();

				// A paused service that is still playing this playlist starts the loading
				// indicator after the swap.
				if (audio.audioService != null && audio.isPlaybackActive() && audio.audioService.getState() == PlaybackState.Paused) {
					if (audio.loadingIndicator != null) {
						audio.loadingIndicator.start();
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			audio.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlayer = audio.audioService != null
				&& (audio.audioService.getPlaylist() == null
				|| audio.audioService.getPlaylist().matches(audio.playlist));

			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();

			Playlist incomingList = Audio77174_PlaylistManager.getCurrentPlaylist();

			if (incomingList != null) {
				audio.playlist = incomingList;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);

				audio.syncServicePlaylist(audio.playlist);

				audio.updateListAdapter(audio.getListView());

				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());

				if (syncPlayer) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}

        	// Runs even when the manager returned no playlist.
        	audio.hideExpandingIndicator();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			/* nothing to do when the playlist gets saved */
		} else if ("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

			// No sense continuing if we don't have a status code

			if (statusText != null) {
				// A status string naming no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				switch (status) {
					case ERROR_EXPANDING:
						audio.hideExpandingIndicator();
						break;

					default:
						break;
				}
			}
		}
	}
}
