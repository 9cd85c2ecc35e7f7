/*
 * Reacts to playlist-manager broadcasts for the Audio77083 screen. A loaded or expanded playlist
 * replaces the screen's playlist and keeps the screen's current repeat mode and play order. It is
 * then synced into the audio service and the list and indicators are redrawn; only a loaded
 * playlist is also saved. When nothing could be loaded, an expansion is requested, and its
 * EXPANDED or ERROR broadcast later hides the progress display.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the PlaylistManager service
public class Audio77083PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77083 activity;

    public Audio77083PlaylistManagerReceiver(Audio77083 theActivity)
    {
        activity = theActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before the playlist is replaced, against the old one: the service gets the
            // new playlist only if it is bound and holds either no playlist or one matching the
            // screen's, so a service holding another playlist is left alone.
            boolean playTrack = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
            // Mode and order are read before the swap and written onto the new playlist, so it
            // takes the screen's current settings rather than keeping its own.
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlayOrder = activity.getPlaylistMode();
            // The manager holds the current playlist statically; a null result skips the whole
            // update, so nothing is synced, redrawn or saved.
            Playlist loadedPlaylist = Audio77083_PlaylistManager.getCurrentPlaylist();
            
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlayOrder);
                
                // Sync the playlist with the copy in the audio service, if necessary
                Audio77083.syncServicePlaylist(activity, activity.playlist);
                Audio77083.refreshListAdapter(activity, activity.getListView());
                Audio77083.refreshIndicators(activity);
                // Only the loaded branch saves; the expanded branch below does not.
                activity.savePlaylist();
                
                if (playTrack) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                // The seek bar is refreshed after the service may have received the new playlist.
                activity.refreshSeekBar();
                
                // A paused service that is playing this playlist stops the progress timer, so a
                // paused track does not show advancing progress.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
                    Audio77083.stopProgressTimer(activity);
                }
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load falls back to expanding the playlist; the progress display is hidden
            // later by the EXPANDED or ERROR_EXPANDING broadcast.
            activity.expandPlaylist();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same check as for a loaded playlist, again taken before the swap.
            boolean playTrack = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlayOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio77083_PlaylistManager.getCurrentPlaylist();
            
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlayOrder);
                
                // Sync the playlist with the copy in the audio service, if necessary
                Audio77083.syncServicePlaylist(activity, activity.playlist);
                Audio77083.refreshListAdapter(activity, activity.getListView());
                Audio77083.refreshIndicators(activity);
                
                if (playTrack) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            
            // Runs even when the manager returned no playlist, so the progress display always ends
            // on this broadcast.
            activity.hideProgress();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do when the playlist has been saved
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // An ERROR broadcast without a STATUS extra is ignored.
            String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            
            if (statusString != null) {
                // valueOf throws on a status name that PlaylistStatus does not declare.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                
                switch (status) {
                case ERROR_EXPANDING:
                    // Only an expansion failure ends the progress display; other errors leave the
                    // screen unchanged.
                    activity.hideProgress();
                    break;
                    
                default:
                    break;
                }
            }
        }
    }
}
