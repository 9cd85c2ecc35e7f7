/*
 * Listens for playlist-manager broadcasts on behalf of an Audio77092 activity and applies the
 * results to it. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it fetches the manager's current playlist
 * and copies the activity's repeat mode and play order onto it. It then swaps that list into
 * activity.playlist, refreshes the list view and indicators, and passes the new object to the
 * audio service when the service had no playlist or the same one. PLAYLIST_NOT_LOADED asks the
 * activity to expand the playlist, an ERROR with status ERROR_EXPANDING hides the progress
 * display, and PLAYLIST_SAVED is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77092PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose fields and methods every branch reads and updates; it is set once in the
	 * constructor, so the receiver stays bound to that one instance.
	 */
	final Audio77092 activity;
	
	public Audio77092PlaylistManagerReceiver(Audio77092 parent) {
		super();
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean synchPlayback;
			// Decided before activity.playlist is replaced, so matches() compares the service's
			// list with the one shown before this load. A service with no playlist counts as in
			// sync. A missing service never does, which keeps the later audioService calls off a
			// null reference.
			if (activity.audioService != null) {
				synchPlayback = ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().matches(
								activity.playlist)) ? true : false;
			} else {			
				synchPlayback = false;
			}

			// Captured from the activity before the swap and written onto the loaded list below,
			// so the current modes carry across the reload.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			// retrieve the list
			Playlist playlist = Audio77092_PlaylistManager.getCurrentPlaylist();
			// A null result from the manager leaves the activity, the service and the seek bar
			// untouched.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// if the current active playlist is the same, preserve the active
				// index and playback state
				activity.syncActivePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Only the PLAYLIST_LOADED path saves; the expanded path below never calls
				// savePlaylist.
				activity.savePlaylist();
				if (synchPlayback) {
					// the service is on this playlist, hand it the new copy
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();

				// The fader starts only when the service exists, is on this activity's playlist
				// and reports Paused; controlsFader may be null, so it is checked first.
				if ((activity.audioService != null)
						&& activity.isPlayingThisPlaylist()
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.controlsFader != null) {
						activity.controlsFader.start();
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// No saved playlist was found, so the activity is asked to build one instead.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			boolean synchPlayback;
			if (activity.audioService != null) {
				synchPlayback = ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().matches(
								activity.playlist)) ? true : false;
			} else {			
				synchPlayback = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			// retrieve the list
			Playlist playlist = Audio77092_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// if the current active playlist is the same, preserve the active
				// index and playback state
				activity.syncActivePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (synchPlayback) {
					// the service is on this playlist, hand it the new copy
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Sits outside the null check, so the progress display is hidden even when
			// getCurrentPlaylist() yields null.
			activity
					.hidePlaylistProgress();

		} else if ("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			// do nothing
		} else if ("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String playlistStatus = intent
					.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			// A missing STATUS extra is ignored; a name that matches no PlaylistStatus constant
			// makes valueOf throw IllegalArgumentException.
			if (playlistStatus != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(playlistStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hidePlaylistProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
