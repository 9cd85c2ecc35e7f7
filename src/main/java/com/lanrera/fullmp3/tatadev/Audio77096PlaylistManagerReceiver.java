/*
 * Applies Audio77096 playlist-manager broadcasts to its activity. The loaded and expanded branches
 * both install Audio77096_PlaylistManager.getCurrentPlaylist() into activity.playlist, carrying
 * over the activity's repeat mode and play order. They then run the static sync, list and
 * indicator refreshes and push the list to the audio service when allowed. The loaded branch also
 * saves the list, updates the seek bar and may start the loading indicator. NOT_LOADED triggers
 * expansion, and ERROR_EXPANDING hides the progress indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77096PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77096 activity;

	public Audio77096PlaylistManagerReceiver(Audio77096 activity) {
	    this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true and is cleared inside a branch; it is read only by the loaded and expanded
		// branches.
		boolean syncAudioService = true;

		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Because && binds tighter than ||, this reads as: the service is missing, or it holds
			// a non-null playlist that differs. The test runs against the pre-swap
			// activity.playlist. Clearing the flag whenever the service is null keeps the later
			// audioService calls from dereferencing null.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncAudioService = false;
			}

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio77096_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// These three refreshes run after the fields are set, so each one reads the new
				// list with its modes already applied.
				Audio77096.syncServicePlaylist(activity, activity.playlist);
				Audio77096.refreshList(activity, activity.getListView());
				Audio77096.refreshIndicators(activity);

				activity.savePlaylist();

				if (syncAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio77096.playingFlag();
				activity.updateSeekBar();
				Audio77096.seekFlag();

				// The loading indicator starts only for a paused service that is on this
				// activity's playlist.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio77096.startLoadingIndicator(activity);
				}

				Audio77096.cacheFlag();
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncAudioService = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio77096_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				Audio77096.syncServicePlaylist(activity, activity.playlist);
				Audio77096.refreshList(activity, activity.getListView());
				Audio77096.refreshIndicators(activity);

				if (syncAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio77096.cacheFlag();
			}

            // Sits outside the null check, so the indicator hides even when no playlist came back.
            activity.hideProgressIndicator();
		} else if (!"com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches here; PLAYLIST_SAVED and unknown actions fall through
				// untouched. A missing STATUS is skipped, and an unrecognised name makes valueOf
				// throw IllegalArgumentException.
				String statusName = intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

				if (statusName != null) {
					PlaylistStatus loaderStatus = PlaylistStatus.valueOf(statusName);

					switch (loaderStatus) {
						case ERROR_EXPANDING:
                            // Hide progress indicator
							activity.hideProgressIndicator();
							break;

                        default:
                            break;
						}
				}
			}
	}

}
