/*
 * Handles Audio77071's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * screen's playlist, keeps the repeat mode and play order read before the swap, and is passed to
 * mergePlaylist, redrawn and shown in the indicators. A playlist that did not load is expanded,
 * and an expansion or an ERROR_EXPANDING status hides the refresh progress. Only the load path
 * saves the playlist, updates the seek bar and may stop the progress timer.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77071PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio77071 activity;

	public Audio77071PlaylistManagerReceiver(Audio77071 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the swap. It is true only with a service whose playlist is null or
			// matches the current one, so a service on another playlist keeps its own.
			boolean isSameAudioServicePlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			// Read before activity.playlist changes, so the new playlist inherits the screen's
			// modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio77071_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager changes nothing.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.mergePlaylist(activity.playlist);
				
				activity.updateListView(activity.getListView());
				activity.refreshIndicators();
				activity.savePlaylist();
				// True here implies audioService was non-null when the flag was computed.
				if (isSameAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// A service paused on this playlist stops the progress timer, as the audio
				// receiver's Paused case does.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() 
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.stopProgressTimer();
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		    // A playlist that did not load is expanded instead.
		    activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same swap as PLAYLIST_LOADED, without saving, the seek bar update or the timer.
			boolean isSameAudioServicePlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist expandedPlaylist = Audio77071_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.mergePlaylist(activity.playlist);
				
				activity.updateListView(activity.getListView());
				activity.refreshIndicators();
				if (isSameAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Outside the null check, so the refresh progress is hidden whether or not a playlist
			// came back.
			activity.hideRefreshProgress();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			//nothing to do
		} else if ("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A present STATUS must name a PlaylistStatus exactly; only ERROR_EXPANDING hides the
			// refresh progress.
			String playlistStatusName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (playlistStatusName != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					//do nothing
					break;
				}
			}
		}
	}
}
