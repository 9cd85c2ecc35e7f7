/*
 * Reacts to the playlist manager's broadcasts for Audio77127. LOADED and EXPANDED take the
 * manager's current playlist, reapply the activity's repeat and shuffle modes, sync it, rebuild
 * the list and indicators, and hand it to the audio service only if the service held no list or
 * one matching the old playlist. LOADED also saves the list and updates the seek bar and paused
 * display. NOT_LOADED calls expandPlaylist, and SAVED changes nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Audio77127PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Every branch reads and writes this activity's fields directly.
     */
    final Audio77127 activity;

    public Audio77127PlaylistManagerReceiver(Audio77127 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shared by the LOADED and EXPANDED branches, and each branch assigns them before use.
        boolean startService;
        RepeatMode mode;
        PlayOrder shuffle;
        Playlist tempList;
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // startService is computed before activity.playlist is replaced, so it compares the
            // service's list with the old playlist. A service without a list always gets the
            // loaded one.
            startService = false;
            if (this.activity.audioService != null) {
                // A service holding a list that does not match keeps it, so a load here never
                // replaces another playlist's playback.
                startService =
                    this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().matches(this.activity.playlist);
            }
            mode = this.activity.getRepeatMode();
            shuffle = this.activity.getShuffleMode();
            // The list is read statically from the manager; a null result skips every update in
            // this branch, including the save.
            tempList = Audio77127_PlaylistManager.getCurrentPlaylist();
            if (tempList == null) {
                // nothing to do
            }
            else {
                this.activity.playlist = tempList;
                // The stored modes are reapplied because the preferences, not the loaded file,
                // decide repeat and shuffle.
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlayOrder(shuffle);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // The indicators read the modes from the activity again rather than reusing the
                // mode and shuffle captured above.
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Saving right after a load persists the reapplied modes.
                this.activity.savePlaylist();
                // startService can only be true when audioService was non-null at the check above.
                if (startService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                // Runs after the save, whether or not the service took the list.
                this.activity.updateSeekBar();
                // Restores the paused display with the same controlsHelper.start() a Paused state
                // broadcast triggers, now that this list is in place.
                if (this.activity.audioService != null
                    && this.activity.isPlayingThisPlaylist()
                    && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.controlsHelper != null) {
                        this.activity.controlsHelper.start();
                    }
                }
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, it is built from the resource arrays instead.
            this.activity.expandPlaylist();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for LOADED, taken against the playlist the activity held before
            // expansion.
            startService = false;
            if (this.activity.audioService != null) {
                startService =
                    this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().matches(this.activity.playlist);
            }
            mode = this.activity.getRepeatMode();
            shuffle = this.activity.getShuffleMode();
            tempList = Audio77127_PlaylistManager.getCurrentPlaylist();
            if (tempList == null) {
                // nothing to do
            }
            else {
                // Unlike LOADED, an expanded list is not saved here, and the seek bar and paused
                // display are left alone.
                this.activity.playlist = tempList;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlayOrder(shuffle);
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (startService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra skips the switch, so an ERROR without status leaves the
            // spinner showing.
            String statusMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusMessage != null) {
                // valueOf throws for a status name that matches no constant; only ERROR_EXPANDING
                // changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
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
