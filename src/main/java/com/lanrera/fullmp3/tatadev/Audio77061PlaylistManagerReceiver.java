/*
 * Reacts to Audio77061's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * screen's playlist and takes over the repeat and play order the screen had. It is then attached
 * to the service, redrawn in the list and shown in the indicators. A playlist that did not load is
 * expanded instead, and an expansion, or an ERROR_EXPANDING status, hides the progress action.
 * Only the load path also saves the playlist, updates the seek bar and may start autoHide.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77061PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77061 activity;
	
	public Audio77061PlaylistManagerReceiver(final Audio77061 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		
		if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. The service is handed the new
			// playlist only if it has none or its playlist matches the old one, so a service on
			// some other playlist keeps it. With no service this is false.
			boolean serviceUsesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			// Read before the swap and pushed onto the loaded playlist, so loading does not change
			// the screen's repeat and play order.
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlayOrder currentPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77061_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves everything as it was.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlayOrder(currentPlaylistMode);
				Audio77061.attachPlaylistToService(activity, activity.playlist);
				activity.updateList(activity.getListView());
				activity.setShuffleIndicator(activity.getPlaylistMode());
				activity.setRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// True here implies audioService was non-null when the flag was computed.
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, autoHide is started, as in the
				// audio receiver's Paused case.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.autoHide != null) {
						activity.autoHide.start();
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that failed to load is handed to expandPlaylist rather than reported.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same swap as PLAYLIST_LOADED, without saving, the seek bar update or autoHide.
			boolean serviceUsesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlayOrder currentPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77061_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlayOrder(currentPlaylistMode);
				Audio77061.attachPlaylistToService(activity, activity.playlist);
				activity.updateList(activity.getListView());
				activity.setShuffleIndicator(activity.getPlaylistMode());
				activity.setRepeatIndicator(activity.getRepeatMode());
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Outside the null check, so the progress action is hidden whether or not a playlist
			// came back.
			activity.hideProgressAction();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing or unknown STATUS name counts as no status. Only ERROR_EXPANDING hides the
			// progress action; other statuses change nothing.
			String statusText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			PlaylistStatus playlistStatus = null;
			if (statusText != null) {
				try {
					playlistStatus = PlaylistStatus.valueOf(statusText);
				} catch (final IllegalArgumentException e) {
					playlistStatus = null;
				}
			}
			if (playlistStatus != null) {
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
