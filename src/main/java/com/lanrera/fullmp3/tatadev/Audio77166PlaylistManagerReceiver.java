/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's own, keeps the user's repeat mode and play order, refreshes the list and indicators,
 * and is pushed to the audio service when this activity controls it. A failed load starts an
 * expansion, and expansion completion or an expansion error hides the refresh progress. Only a
 * load also saves the playlist, updates the seek bar and may start the activity indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77166PlaylistManagerReceiver extends BroadcastReceiver {

	public Audio77166PlaylistManagerReceiver(Audio77166 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true and is cleared in the load and expansion branches when the activity must not
		// drive the service.
		boolean isControllingActivity = true;
		String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Does this activity currently control the service?
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
				&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				// Because && binds tighter than ||, control is lost when the service is null, or
				// when it holds a non-null playlist that does not match this one; a service with
				// no playlist counts as controlled.
				isControllingActivity = false;
			}

			// Read before the swap so the new playlist inherits the current repeat mode and play
			// order.
			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlaylistMode();

			// Replace the old playlist with the new playlist.
			Playlist testPlaylist = Audio77166_PlaylistManager.getCurrentPlaylist();

			// A null from the manager leaves the old playlist and the service untouched.
			if (testPlaylist != null) {

				activity.playlist = testPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				activity.savePlaylist();

				if (isControllingActivity) {
					// isControllingActivity stays true only when audioService was non-null, so the
					// service here is the one that was checked.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// The indicator starts only when the service is on this playlist and paused.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
					&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startActivityIndicator();
				}
			}
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded; expand the playlist instead.
			activity.expandPlaylist();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// Does this activity currently control the service?
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
				&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				isControllingActivity = false;
			}

			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlaylistMode();

			// Replace old playlist with new playlist.
			Playlist testPlaylist = Audio77166_PlaylistManager.getCurrentPlaylist();

			if (testPlaylist != null) {
				activity.playlist = testPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();

				if (isControllingActivity) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs whether or not a playlist came back, which ends the refresh for every expansion
			// broadcast.
			activity.hideRefreshProgress();
		}
		else if (!"com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED fails this branch's test and gets no handling. For ERROR, the status
			// must be an exact PlaylistStatus name, and only ERROR_EXPANDING hides the refresh
			// progress.
			final String statusMsg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

			if (statusMsg != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusMsg);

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

	// Member variables
	final Audio77166 activity;
}
