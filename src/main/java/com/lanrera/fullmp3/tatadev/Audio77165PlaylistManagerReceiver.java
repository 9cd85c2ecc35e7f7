/*
 * Reacts to the playlist manager's broadcasts for one activity by swapping in the manager's
 * current playlist and updating the list, the mode indicators and, when appropriate, the audio
 * service. A load or an expansion replaces the activity's playlist, a failed load triggers an
 * expansion, and an expansion error hides the refresh progress. The receiver reads and writes the
 * activity's playlist and audioService fields directly.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles broadcasts from Audio77165_PlaylistManager. */
public class Audio77165PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77165 activity;

	public Audio77165PlaylistManagerReceiver(Audio77165 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Replace the playlist
			Playlist oldPlaylist = null;
			// Computed before the playlist is replaced, because it compares the service's playlist
			// with the activity's old one. A service with no playlist, or one on this activity's
			// list, gets the new list; a service on some other list is left alone, and a null
			// service skips the sync.
			boolean synchronizeService = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist)));
			// Repeat and shuffle settings are read from the current state so they carry over onto
			// the newly loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			oldPlaylist = Audio77165_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves everything unchanged, including the service.
			if (oldPlaylist != null) {
				activity.playlist = oldPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Synchronize loaded playlist to service playlist
				activity.syncServicePlaylist(activity.playlist);

				// Update list display
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();

				// Update saved playlist
				activity.savePlaylist();

				// Sync service
				if (synchronizeService) {
					// Reached only when synchronizeService was true, which requires that
					// audioService was non-null when the flag was computed.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();
				// Show loading indicator
				if ((activity.audioService != null) && (activity.isPlaylistActive()) && (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startLoadingIndicator();
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same pre-replacement check as the load branch; this branch does not save the
			// playlist or touch the seek bar.
			boolean synchronizeService = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist oldPlaylist = Audio77165_PlaylistManager.getCurrentPlaylist();
			if (oldPlaylist != null) {
				activity.playlist = oldPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Synchronize expanded playlist to service playlist
				activity.syncServicePlaylist(activity.playlist);

				// Update list display
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();

				// Sync service
				if (synchronizeService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the refresh progress is hidden
			// after every expansion broadcast.
			activity.hideRefreshProgress();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must hold an exact PlaylistStatus constant name, since valueOf
				// accepts nothing else; only ERROR_EXPANDING gets handling.
				PlaylistStatus errStatus = PlaylistStatus.valueOf(status);
				switch (errStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
