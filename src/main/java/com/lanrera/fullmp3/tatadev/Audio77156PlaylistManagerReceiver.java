/*
 * Applies Audio77156 playlist manager broadcasts: a loaded or expanded playlist replaces the
 * activity's own, a missing one triggers expansion, and an expansion error ends the refresh
 * progress. Adopting a playlist reapplies the activity's repeat and order settings, redraws the
 * list and indicators, and hands the playlist to the bound service when that service had none or
 * the old one. Saved broadcasts match no branch and pass through untouched.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77156PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77156 activity;
	
	public Audio77156PlaylistManagerReceiver(Audio77156 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
	    
		// Assigned only in the loaded and expanded branches, each time before it is read.
		boolean startLoadnew;
		if ("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only push the new playlist when the service has none or already plays ours
			startLoadnew = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes are captured while activity.playlist is still the old one, then copied
			// onto the loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist loaded = Audio77156_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				// Only the loaded path saves; the expanded path below does not.
				activity.savePlaylist();
				if (startLoadnew) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// Resumes the time blink when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			startLoadnew = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist expanded = Audio77156_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				if (startLoadnew) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager had no current playlist, so the refresh progress is
			// hidden either way.
			activity.hideRefreshProgress();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (playlistStatusString != null) {
				// valueOf throws on a status string that names no PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
				switch (playlistStatus) {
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
