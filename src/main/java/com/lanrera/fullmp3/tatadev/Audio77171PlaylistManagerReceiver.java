/*
 * Applies playlist-manager broadcasts to an Audio77171 activity by dispatching on the intent
 * action. A loaded or expanded result installs the manager's current playlist with the activity's
 * existing repeat and play-order modes and refreshes the list and mode icons through static
 * Audio77171 helpers. It then hands the list to the audio service when the service exists and has
 * either no playlist or one matching the activity's. A not-loaded result asks the activity to
 * expand the playlist. The refresh spinner is hidden after every expanded result and after an
 * ERROR_EXPANDING error.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77171PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio77171 activity;
    
    public Audio77171PlaylistManagerReceiver(final Audio77171 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean alreadyPlaying = true;
            // Because && binds tighter than ||, this is false only when the service is absent or
            // holds a different non-null playlist, so a service with no playlist yet still counts.
            // The test runs before activity.playlist is replaced, which means it compares against
            // the old list.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                alreadyPlaying = false;
            }
            // The modes are read before the swap below and reapplied to the incoming playlist, so
            // the new list keeps the settings in effect.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Audio77171_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist and views untouched.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio77171.adoptPlaylist(this.activity, this.activity.playlist);
                Audio77171.refreshList(this.activity, this.activity.getListView());
                Audio77171.refreshModeIcons(this.activity);
                this.activity.savePlaylist();
                if (alreadyPlaying) {
                    // alreadyPlaying can only be true when audioService was non-null at the check
                    // above, which is what lets this call it without a null test.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77171.shouldTracePlayback();
                this.activity.updateSeekBar();
                Audio77171.shouldTracePosition();
                // Only a paused service that is playing this activity's playlist triggers
                // startBlinking.
                if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio77171.startBlinking(this.activity);
                }
                Audio77171.shouldTraceCache();
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that failed to load is handed to the activity's expandPlaylist instead.
            this.activity.expandPlaylist();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except that nothing is saved and the seek bar, blink
            // and tracing calls are skipped.
            boolean alreadyPlaying = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                alreadyPlaying = false;
            }
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Audio77171_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio77171.adoptPlaylist(this.activity, this.activity.playlist);
                Audio77171.refreshList(this.activity, this.activity.getListView());
                Audio77171.refreshModeIcons(this.activity);
                if (alreadyPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio77171.shouldTraceCache();
            }
            // Runs whether or not a playlist came back, so the spinner is hidden after every
            // expanded broadcast.
            this.activity.hideRefreshSpinner();
        }
        else if (!"com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Without a status extra the error is ignored, and a status naming no PlaylistStatus
            // constant makes valueOf throw IllegalArgumentException out of onReceive. Only
            // ERROR_EXPANDING has an effect.
            final String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (status != null) {
                final PlaylistStatus valueOf = PlaylistStatus.valueOf(status);
                switch (valueOf) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshSpinner();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
