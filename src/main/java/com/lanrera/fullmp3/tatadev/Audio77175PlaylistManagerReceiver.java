/*
 * Keeps an Audio77175 activity in step with playlist-manager broadcasts. A loaded or expanded
 * result swaps in the manager's current playlist, reapplies the activity's repeat and play order,
 * merges and redraws it, and hands it to the audio service when the service had no playlist or the
 * activity's own. The loaded path also saves the list and settles the seek bar and timeUpdater. A
 * not-loaded result triggers an expansion, and the progress indicator is hidden after any expanded
 * result and after an ERROR_EXPANDING error.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcasts from the playlist manager.
 */
public class Audio77175PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio77175 activity;

    public Audio77175PlaylistManagerReceiver(final Audio77175 a) {
        activity = a;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        final String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // See if we were playing from the current playlist before merging it.
            boolean self = false;
            // Checked before activity.playlist is replaced, so matches compares against the old
            // list. For example, a service with a null playlist gives true, a service holding a
            // different list gives false, and no service gives false.
            if (activity.audioService != null && 
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                self = true;
            }
            
            // Keep the current modes for the incoming playlist.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playMode = activity.getPlaylistMode();
            
            Playlist newList = Audio77175_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the activity's playlist, list view and
            // indicators as they were.
            if (newList != null) {
                activity.playlist = newList;
                
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                
                activity.mergePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Saving happens only on this loaded path.
                activity.savePlaylist();
                
                // Update the service with the new list.
                if (self) {
                    // self is only true when audioService was non-null at the check, which is why
                    // this call needs no null test of its own.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                activity.updateSeekBar();
                // After the swap, the timeUpdater is stopped only if the service exists, is
                // playing this activity's playlist and is Paused.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.timeUpdater != null) {
                            activity.timeUpdater.stop();
                        }
                    }
                }
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that failed to load is expanded instead.
            activity.expandPlaylist();
        }
        
        else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // See if we were playing from the current playlist before merging it.
            boolean self = false;
            if (activity.audioService != null && 
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                self = true;
            }
            
            // Keep the current modes for the incoming playlist.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playMode = activity.getPlaylistMode();
            
            final Playlist expandingList = Audio77175_PlaylistManager.getCurrentPlaylist();
            if (expandingList != null) {
                activity.playlist = expandingList;
                
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                
                activity.mergePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                // Update the service with the new list.
                if (self) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so every expanded broadcast clears
            // the indicator.
            activity.hideProgressIndicator();
            
        }
        
        else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        }
        
        else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String value = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (value != null) {
                // A status that names no PlaylistStatus constant makes valueOf throw
                // IllegalArgumentException; a missing status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(value);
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
