/*
 * Applies playlist manager broadcasts to an Audio77137 activity. On LOADED or EXPANDED it takes
 * the manager's current playlist and makes it the activity's playlist, keeping the activity's
 * repeat and shuffle modes, then redraws the list and mode indicators. When the audio service has
 * no list or is playing the same list, the new playlist is also handed to the service. NOT_LOADED
 * asks the activity to expand the playlist instead, and an expansion ERROR hides the refresh
 * progress. All state lives on the activity; this receiver only reads and writes its fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77137PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service handle and views every branch updates; it is set once in
     * the constructor.
     */
    final Audio77137 activity;

    public Audio77137PlaylistManagerReceiver(Audio77137 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playlistMatch;
        RepeatMode repeatMode;
        PlayOrder playOrder;
        Playlist currentPlaylist;
        if ("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            playlistMatch = true;
            // This must run before activity.playlist is replaced, because it compares the
            // service's list with the old one. With no service the result is false, with a service
            // that has no playlist it is true, and with a service playing a non-matching list it
            // is false.
            if (this.activity.audioService == null
                    || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                playlistMatch = false;
            }

            // The modes are read before the swap and then set on the incoming playlist, so loading
            // a list leaves shuffle and repeat as the user had them.
            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getShuffleMode();
            currentPlaylist = Audio77137_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity unchanged.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the LOADED path saves the playlist; the EXPANDED path below does not.
                this.activity.savePlaylist();
                // A true playlistMatch implies audioService was non-null when it was checked.
                if (playlistMatch) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.refreshSeekBar();
                // The action handler is restarted only when the service is paused on this
                // activity's playlist, and only if the handler exists.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.actionHandler != null) {
                        this.activity.actionHandler.start();
                    }
                }
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so the activity is asked to expand one.
            this.activity.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            playlistMatch = true;
            if (this.activity.audioService == null
                    || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                playlistMatch = false;
            }

            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getShuffleMode();
            currentPlaylist = Audio77137_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (playlistMatch) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // This runs whether or not a playlist was returned, so the refresh indicator is
            // cleared on every EXPANDED broadcast.
            this.activity.hideRefreshProgress();
        } else if (!"com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here, since a SAVED action also fails the second test.
            // The status extra holds a PlaylistStatus constant name.
            String statusName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that matches no constant; of
                // all statuses, only ERROR_EXPANDING triggers any work.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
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
