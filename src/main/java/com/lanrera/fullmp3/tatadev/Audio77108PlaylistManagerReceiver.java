/*
 * Handles the Audio77108 playlist manager's result broadcasts by replacing the activity's playlist
 * with the manager's static copy and refreshing the list, mode indicators and service. LOADED and
 * EXPANDED share one sequence. It compares the service with the old playlist, reads the stored
 * repeat and shuffle modes, swaps the playlist in, syncs and redraws, and then hands the new
 * playlist to the service if it was following the old one. Only LOADED also saves and restarts the
 * seek bar and the blinking, and only EXPANDED hides the refresh progress. NOT_LOADED falls back
 * to expanding, and an ERROR with ERROR_EXPANDING hides the progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adopts playlists delivered by the manager service and controls the refresh progress indicator.
 */
public class Audio77108PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, list view and service are updated; the receiver keeps no other
	 * state.
	 */
	final Audio77108 activity;

	public Audio77108PlaylistManagerReceiver(final Audio77108 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the playlist is replaced. The service counts as playing this playlist
			// if it has none or holds the same one.
			boolean currentlyPlaying = activity.audioService != null;
			if (currentlyPlaying) {
				currentlyPlaying = (activity.audioService.getPlaylist() == null)
				|| activity.audioService.getPlaylist().matches(activity.playlist);
			}
			// The stored modes override whatever the loaded playlist carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist newPlaylist = Audio77108_PlaylistManager.getPlaylist();
			// A null playlist leaves the activity, the list and the service unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio77108.syncServicePlaylist(activity, activity.playlist);
				Audio77108.refreshListAdapter(activity, activity.getListView());
				Audio77108.updateModeIndicators(activity);
				// Only the loaded playlist is saved here; the EXPANDED branch does not save.
				activity.savePlaylist();
				// currentlyPlaying is true only if audioService was non-null at the check above.
				if (currentlyPlaying) {
					activity.audioService
					.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77108.isStateLoggingEnabled();
				activity.updateSeekBar();
				Audio77108.isPositionLoggingEnabled();
				// A service paused on this playlist restarts the time blinking once the list is
				// rebuilt.
				if ((activity.audioService != null)
						&& activity.isServicePlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio77108.startTimeBlinking(activity);
				}
				Audio77108.isCacheLoggingEnabled();
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When nothing usable was loaded, a playlist is built from the resource arrays
			// instead.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean currentlyPlaying = (activity.audioService != null);
			if (currentlyPlaying) {
				currentlyPlaying = (activity.audioService.getPlaylist() == null)
				|| activity.audioService.getPlaylist().matches(activity.playlist);
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist newPlaylist = Audio77108_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio77108.syncServicePlaylist(activity, activity.playlist);
				Audio77108.refreshListAdapter(activity, activity.getListView());
				Audio77108.updateModeIndicators(activity);
				if (currentlyPlaying) {
					activity.audioService
					.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77108.isCacheLoggingEnabled();
			}
			// Runs even when no playlist came back, so the progress indicator does not stay on
			// after an expansion.
			activity.hideRefreshProgress();
		} else if (!"com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// Only ERROR reaches this branch. PLAYLIST_SAVED and unknown actions change nothing.
			final String statusName = intent
					.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			// An ERROR without a STATUS extra is ignored.
			if (statusName != null) {
				// Only ERROR_EXPANDING hides the progress. valueOf throws for an unknown status
				// name.
				final PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
				switch (status) {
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
