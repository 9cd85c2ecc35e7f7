/*
 * Applies the Audio77188 playlist manager's broadcasts to the activity. A loaded or expanded
 * playlist comes from the manager's static current playlist, replaces the activity's own and keeps
 * the repeat and play-order modes in effect. It is synced, redrawn and passed to the audio service
 * when that service had no playlist or one matching the old one. The loaded path also saves the
 * playlist and updates the seek bar, while the expanded path hides the refresh progress.
 * Not-loaded triggers expansion, and an expanding error hides the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77188PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77188 activity;

	public Audio77188PlaylistManagerReceiver(Audio77188 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		Playlist targetPlaylist;
		PlaybackState state;
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean forward = false;
			// The assignment inside the test captures the service playlist, compared before
			// activity.playlist is replaced so matches sees the previous one; forward is true when
			// the service has none or a match.
			if ((this.activity.audioService != null) && (((targetPlaylist = this.activity.audioService.getPlaylist()) == null) || (targetPlaylist.matches(this.activity.playlist)))) {
				forward = true;
			}
			// Read before the swap and reapplied so the incoming playlist keeps the modes already
			// in effect.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playMode = this.activity.getPlaylistMode();
			
			/* Get the loaded playlist */
			Playlist expandedPlaylist = Audio77188_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity and service untouched.
			if (expandedPlaylist != null) {
				this.activity.playlist = expandedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playMode);
					
				/* Synchronize playlist */
				this.activity.syncServicePlaylist(this.activity.playlist);
		
				/* Update the list */
		        this.activity.updateListAdapter(this.activity.getListView());
		        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
		        
		        /* Save the playlist */
		        this.activity.savePlaylist();
		        
				/* Hand the playlist to the service */
		        if (forward == true) {
		        	// Forwarding replaces the service's playlist and then refreshes it; skipped
		        	// when the service is null or holds a different playlist.
		        	this.activity.audioService.setPlaylist(this.activity.playlist);
		        	this.activity.audioService.refresh();
		        }
		        
		        /* Update the seek bar */
		        this.activity.updateSeekBar();
		        // If this playlist is paused in the service, the updater is started as the Paused
		        // state does in the audio-service receiver.
		        if (this.activity.audioService != null) {
		        	if (this.activity.isPlayingPlaylist()) {
		        		state = this.activity.audioService.getState();
		        		// The progress timer blinks while this playlist is paused.
		        		if (state == PlaybackState.Paused) {
		        			if (this.activity.progressUpdater != null) {
		        				this.activity.progressUpdater.start();
		        			}
		        		}
		        	}
		        }
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean forward = false;
			// Same test as the loaded path, again made before the swap so the comparison uses the
			// previous playlist.
			if ((this.activity.audioService != null) && (((targetPlaylist = this.activity.audioService.getPlaylist()) == null) || (targetPlaylist.matches(this.activity.playlist)))) {
				forward = true;
			}
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playMode = this.activity.getPlaylistMode();
			
			/* Get the expanded playlist */
			Playlist expandedPlaylist = Audio77188_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				this.activity.playlist = expandedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playMode);
					
				/* Synchronize playlist */
				this.activity.syncServicePlaylist(this.activity.playlist);
		
				/* Update the list */
		        this.activity.updateListAdapter(this.activity.getListView());
		        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
		        
				/* Hand the playlist to the service */
		        if (forward == true) {
		        	this.activity.audioService.setPlaylist(this.activity.playlist);
		        	this.activity.audioService.refresh();
		        }
				
			}
			// Hidden whether or not a playlist came back.
			this.activity.hideRefreshProgress();
			
		} else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; statuses other
				// than ERROR_EXPANDING are ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
		        switch(playlistStatus) {
		        case ERROR_EXPANDING:
		        	this.activity.hideRefreshProgress();
		        	break;
		        default:
		        	break;
		        }
			}
		}
	}
}
