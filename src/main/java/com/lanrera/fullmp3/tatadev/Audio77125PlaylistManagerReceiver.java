/*
 * Reacts to the playlist manager's broadcasts for an Audio77125 screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes on the screen's current repeat mode and play
 * order, refreshes the list and mode icons, and is handed to the audio service when the service
 * held no playlist or one matching the old list. A failed load asks the activity to expand the
 * playlist, and expansion completion or an ERROR_EXPANDING status hides the refresh progress. Only
 * a load also saves the playlist and can restart the progress timer.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77125PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77125 activity;
	
	public Audio77125PlaylistManagerReceiver(Audio77125 aActivity) {
		activity = aActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced so the match is made against the old list:
			// true when a service is bound and it holds no playlist or one that matches.
			boolean hasServiceAndMatches = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			// Mode and order are read before the swap and copied onto the new list, so the new
			// list takes the screen's settings.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist newlist = Audio77125_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the screen, its list and the service
			// untouched.
			if (newlist != null) {
				activity.playlist = newlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// After showing this and if we just loaded, we should now save.
				activity.savePlaylist();
				// Hand the new playlist to the service if it was already using this one.
				if (hasServiceAndMatches) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				if (activity.audioService != null) {
					if (activity.isPlaylistPlaying()) {
				  		// A paused service playing this screen's playlist gets its progress timer
				  		// started, the same as the Paused state broadcast does.
				  		if (activity.audioService.getState() == PlaybackState.Paused) {
				  			if (activity.progressTimer != null) {
				  				activity.progressTimer.start();
				  			}
				  		}
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so expand a fresh one.
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean hasServiceAndMatches = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist newlist = Audio77125_PlaylistManager.getCurrentPlaylist();
			if (newlist != null) {
				activity.playlist = newlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// Hand the new playlist to the service if it was already using this one.
				if (hasServiceAndMatches) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The refresh progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// We can safely ignore this.
		} else if ("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
				// has an effect.
				PlaylistStatus stat = PlaylistStatus.valueOf(status);
				switch (stat) {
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
