/*
 * Handles Audio77070's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * screen's playlist and keeps the repeat and shuffle modes loaded just before the swap. It is then
 * synced to the service, redrawn, and reflected in the indicators. A playlist that did not load is
 * expanded, and an expansion or an ERROR_EXPANDING status hides the progress spinner. Only the
 * load path saves the playlist, updates the seek bar and may start the spinner.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77070PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77070 activity;

	public Audio77070PlaylistManagerReceiver(Audio77070 _activity) {
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the swap. It is false without a service, true when the service has
			// no playlist, and otherwise true only when the service's playlist matches the current
			// one, so a service on another playlist is left alone.
			boolean updateService = (activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null ? true
					: activity.audioService.getPlaylist().matches(activity.playlist)));

			// Loaded before activity.playlist changes and then applied to the new playlist, so the
			// modes survive the load.
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode =	activity.loadShuffleMode();

			Playlist loadedPlaylist = Audio77070_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager changes nothing.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// The modes are loaded again here for the indicators.
				activity.updateShuffleIndicator(activity.loadShuffleMode());
				activity.updateRepeatIndicator(activity.loadRepeatMode());

				activity.savePlaylist();

				// updateService implies audioService was non-null when it was computed.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// The spinner starts only when the service is paused on this playlist, as in the
				// audio receiver's Paused case.
				if (activity.audioService != null) {
					if (activity.isPlayingCurrentPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressSpinner != null) {
								activity.progressSpinner.start();
							}
						}
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that did not load is expanded instead.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same swap as PLAYLIST_LOADED, without saving, the seek bar update or the spinner.
			boolean updateService = (activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null ? true
					: activity.audioService.getPlaylist().matches(activity.playlist)));

			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode =	activity.loadShuffleMode();

			Playlist loadedPlaylist = Audio77070_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateShuffleIndicator(activity.loadShuffleMode());
				activity.updateRepeatIndicator(activity.loadRepeatMode());

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Outside the null check, so the spinner is hidden whether or not a playlist came
			// back.
			activity.hideProgressSpinner();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Expects STATUS, when present, to name a PlaylistStatus exactly. Only ERROR_EXPANDING
			// hides the spinner.
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressSpinner();
					break;

				default:
					break;
				}
			}
		}
	}

}
