/*
 * Reacts to playlist manager broadcasts for Audio77132 by adopting the manager's shared playlist.
 * On load or expansion the new playlist takes the activity's repeat and play-order modes, is
 * merged, shown in the list with fresh shuffle and repeat indicators, and is given to the service
 * when the service had no playlist or one matching the old one. A not-loaded broadcast falls back
 * to expandPlaylist, and expanded or ERROR_EXPANDING broadcasts hide the progress indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77132PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77132 activity;

	public Audio77132PlaylistManagerReceiver(Audio77132 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced, so matches compares the service's
			// playlist with the old one.
			boolean switchPlaylists = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			// Current modes are carried over onto the new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio77132_PlaylistManager.getSharedPlaylist(); 
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.mergePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves; expansion does not.
				activity.savePlaylist();
				if (switchPlaylists) {
					// audioService is non-null here, since switchPlaylists requires it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service still on this playlist gets the progress helper started, as the
				// Paused state handling does.
				if (activity.audioService != null &&
					activity.isPlayingPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressHelper != null) {
						activity.progressHelper.start();
					}
				}
			}
		}
		else
		if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is expanded instead.
			activity.expandPlaylist();
		}
		else
		if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean switchPlaylists = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio77132_PlaylistManager.getSharedPlaylist(); 
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.mergePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (switchPlaylists) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden whether or not a shared playlist was available.
			activity.hideProgressIndicator();
		}
		else
		if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}
		else
		if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a STATUS not naming a PlaylistStatus; only ERROR_EXPANDING
				// hides the progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
					break;
					default:
					break;
				}
			}
		}
	}
}
