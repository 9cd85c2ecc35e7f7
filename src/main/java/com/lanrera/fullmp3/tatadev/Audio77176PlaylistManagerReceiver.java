/*
 * Reacts to the Audio77176 playlist manager's broadcasts. A loaded or expanded playlist, read from
 * the manager's static current playlist rather than from the intent, replaces the activity's own,
 * keeps the current repeat and play-order modes, and updates the list and icons. It goes to the
 * audio service when that service has no playlist or one matching the old one. A not-loaded
 * broadcast asks the activity to expand its playlist, and an expanding error hides the progress
 * indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77176PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio77176 activity;
	
	public Audio77176PlaylistManagerReceiver(Audio77176 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the playlist to the audio service if it has none or plays the same folder
			
			boolean refreshList = (activity.audioService != null
									&& (activity.audioService.getPlaylist() == null
									|| activity.audioService.getPlaylist().matches(activity.playlist)));

			// Modes are read before the swap and reapplied to the incoming playlist so it carries
			// the settings in effect before it arrived.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
		
			Playlist loadedPlaylist = Audio77176_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity and service untouched.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
	
				activity.syncPlaylist(activity.playlist);
				
				// Refresh the list
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// Only the loaded path saves; the expanded path below does not.
				activity.savePlaylist();
				
				if (refreshList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				// Refresh the seek bar now that the playlist is loaded
				activity.updateSeekBar();
				
				// A paused playlist starts the ticker here, just as the Paused state does in the
				// audio-service receiver.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist, so expand it from the resources
			
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean refreshList = (activity.audioService != null
									&& (activity.audioService.getPlaylist() == null
									|| activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist expandedPlaylist = Audio77176_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.syncPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				if (refreshList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the indicator is hidden either way.
			activity.hideProgressIndicator();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// The playlist was saved
			
		} else if ("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.ERROR".equals(action)) {

			String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (stateName != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; statuses other
				// than ERROR_EXPANDING are ignored.
				PlaylistStatus state = PlaylistStatus.valueOf(stateName);
				switch (state) {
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
