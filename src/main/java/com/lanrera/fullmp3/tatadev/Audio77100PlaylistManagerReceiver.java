/*
 * Handles Audio77100 playlist-manager broadcasts. PLAYLIST_LOADED and PLAYLIST_EXPANDED both take
 * Audio77100_PlaylistManager.getLoadedPlaylist(), copy the activity's repeat and shuffle settings
 * onto it and make it activity.playlist. They then refresh the service sync, the list view and the
 * mode indicators before handing the list to the audio service when allowed. The loaded path also
 * saves the list, refreshes the seek bar and may start blinking. PLAYLIST_NOT_LOADED asks for
 * expansion, and an ERROR with ERROR_EXPANDING hides the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77100PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77100 activity;

    public Audio77100PlaylistManagerReceiver(Audio77100 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true unless the branch finds the service absent or on another list; read only in
        // the loaded and expanded branches.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated as audioService == null || (service playlist non-null && not matching),
            // against the list still held in activity.playlist before the swap. For example, a
            // null service gives false, while a service with no playlist gives true, so the
            // service adopts the loaded list.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // Read before the swap and reapplied, so the loaded list keeps the activity's current
            // repeat and shuffle settings.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio77100_PlaylistManager.getLoadedPlaylist();
            // When no playlist was loaded, nothing in this branch changes.
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio77100.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio77100.refreshListView(this.activity, this.activity.getListView());
                Audio77100.updateModeIndicators(this.activity);
                this.activity.savePlaylist();
                // A true flag means audioService was non-null when it was checked, and these two
                // calls rely on that.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77100.shouldRefreshOnPlay();
                this.activity.refreshSeekBar();
                Audio77100.isSeekBarRequired();
                // Blinking starts only for a service that is on this activity's playlist and
                // paused.
                if (this.activity.audioService != null && this.activity.isPlaylistServicePlaying()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio77100.startBlinking(this.activity);
                }
                Audio77100.isCacheListRefreshEnabled();
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is no stored playlist, so the activity builds one rather than taking the
            // loaded path.
            this.activity.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio77100_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio77100.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio77100.refreshListView(this.activity, this.activity.getListView());
                Audio77100.updateModeIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77100.isCacheListRefreshEnabled();
            }
            // Runs after the null check as well, so the refresh progress hides whether or not a
            // playlist was obtained.
            this.activity.hideRefreshProgress();
        } else if (!"com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR arrives here, because the PLAYLIST_SAVED test cannot fail for it. A null
            // STATUS is skipped, and a name outside PlaylistStatus makes valueOf throw
            // IllegalArgumentException. Only ERROR_EXPANDING hides the progress.
            String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
