/*
 * Reacts to playlist manager broadcasts for an Audio77126 screen. A loaded or expanded playlist
 * replaces the screen's playlist, takes the screen's current repeat mode and play order, refreshes
 * the list and mode indicators, and is handed to the audio service when the service holds no
 * playlist or one matching the old list. A failed load asks the activity to expand the playlist,
 * and expansion completion or an ERROR_EXPANDING status hides the refresh progress. Only a load
 * saves the playlist to file and may restart the progress ticker.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77126PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio77126 activity;

    public Audio77126PlaylistManagerReceiver(final Audio77126 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the swap, against the old playlist: false when no service is bound or
            // the service holds a different playlist, true when it holds none or a matching one.
            // For example, a bound service with a null playlist keeps updateService true.
            boolean updateService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // Read before the swap so the new list inherits the screen's repeat and play order
            // settings.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Audio77126_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the screen and the service unchanged.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio77126.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio77126.refreshList(this.activity, this.activity.getListView());
                Audio77126.updateModeIndicators(this.activity);
                // Only the load path saves to file; the expanded path below does not.
                this.activity.savePlaylistToFile();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77126.isPlayingDebugEnabled();
                this.activity.updateSeekBar();
                Audio77126.isPositionDebugEnabled();
                // The ticker starts only for a paused service playing this screen's playlist.
                if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio77126.startProgressTicker(this.activity);
                }
                Audio77126.isCacheDebugEnabled();
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as the load path: decided against the old playlist before it is replaced.
            boolean updateService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Audio77126_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio77126.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio77126.refreshList(this.activity, this.activity.getListView());
                Audio77126.updateModeIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77126.isCacheDebugEnabled();
            }
            // Hidden whether or not a playlist came back.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
                // has an effect.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
