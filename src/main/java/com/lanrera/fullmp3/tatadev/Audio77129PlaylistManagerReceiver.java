/*
 * Reacts to playlist manager broadcasts for Audio77129 by taking the manager's current playlist
 * into the activity. A loaded or expanded playlist receives the activity's repeat and play-order
 * settings, is synced to the service and redrawn, and, if the service had no playlist or one
 * matching the old one, is handed to the service and refreshed. A not-loaded broadcast calls
 * expandPlaylist; expanded and ERROR_EXPANDING broadcasts hide the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio77129PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77129 audio;
	
	public Audio77129PlaylistManagerReceiver(Audio77129 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // Set true only when the service is bound and either has no playlist or one matching the
        // activity's playlist before it is replaced.
        boolean wasPlaying = false;
    	String action = intent.getAction();
    	if (Audio77129.PlaylistManagerActionPlaylistLoaded.equals(action)) {
            // Checked before audio.playlist is reassigned below, so matches compares against the
            // old playlist.
            if (audio.audioService != null && (audio.audioService.getPlaylist() == null
                    || audio.audioService.getPlaylist().matches(audio.playlist)))
                wasPlaying = true;

	    	// Modes are read before the playlist is replaced and then applied to the new one.
	    	RepeatMode repeatSetting = audio.getRepeatMode();
	    	PlayOrder playOrder = audio.getShuffleMode();
        	Playlist newPlaylist = Audio77129_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
            	audio.playlist = newPlaylist;
            	audio.playlist.setRepeatMode(repeatSetting);
            	audio.playlist.setPlayOrder(playOrder);
            	audio.syncServicePlaylist(audio.playlist);

    			audio.refreshList(audio.getListView());
    			audio.updateIndicators();
                // Only the loaded path saves; the expanded path below does not.
                audio.savePlaylist();

                if (wasPlaying) {
                    // audioService is non-null here because wasPlaying requires it.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            	audio.updateSeekBar();
                // After a load, a paused service playing this playlist restarts the buffer
                // indicator.
                if (audio.audioService != null && audio.isPlayingThisPlaylist()
                		&& audio.audioService.getState() == PlaybackState.Paused) {
                	audio.startBufferIndicator();
                }
            }
    	} else if (Audio77129.PlaylistManagerActionPlaylistNotLoaded.equals(action)) {
    		// Since supporting failed saves isn't worth it, just go
    		// ahead and expand the playlist.
    		audio.expandPlaylist();
    	}
    	else if (Audio77129.PlaylistManagerActionPlaylistExpanded.equals(action)) {
            if (audio.audioService != null && (audio.audioService.getPlaylist() == null
                    || audio.audioService.getPlaylist().matches(audio.playlist)))
                wasPlaying = true;

	    	RepeatMode repeatSetting = audio.getRepeatMode();
	    	PlayOrder playOrder = audio.getShuffleMode();
        	Playlist newPlaylist = Audio77129_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
            	audio.playlist = newPlaylist;
            	audio.playlist.setRepeatMode(repeatSetting);
            	audio.playlist.setPlayOrder(playOrder);
            	audio.syncServicePlaylist(audio.playlist);

    			audio.refreshList(audio.getListView());
    			audio.updateIndicators();

                if (wasPlaying) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager has no current playlist.
            audio.hideRefreshProgress();
    	}
    	else if (Audio77129.PlaylistManagerActionPlaylistSaved.equals(action)) {
    		// Nothing to do once the playlist is saved.
    	}
    	else if (Audio77129.PlaylistManagerActionError.equals(action)) {
    		String statusMessage = intent.getStringExtra(Audio77129.PlaylistManagerStatusExtra);
    		if (statusMessage != null) {
    			// valueOf throws if the STATUS extra is not a PlaylistStatus name; only
    			// ERROR_EXPANDING has an effect.
    			PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
    			switch (status) {
    			case ERROR_EXPANDING:
    				audio.hideRefreshProgress();
    				break;
    			default:
    				break;
    			}
    		}
    	}
	}
}
