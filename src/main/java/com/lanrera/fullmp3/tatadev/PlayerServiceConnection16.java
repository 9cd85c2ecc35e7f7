/*
 * Receives the playback service binding. On connect it stores the service, refreshes the seek bar
 * and controls, and then reconciles playlists. A matching non-empty service playlist is adopted;
 * an empty or missing one is replaced by the screen's playlist. A pending selection sync is
 * applied, and cache loading is reset. On disconnect, only serviceBound is cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection16 implements ServiceConnection {
    final Audio77070 activity;

    PlayerServiceConnection16(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        this.activity.refreshControls();
        // The progress spinner starts only when the service reports Paused.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressSpinner.start();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist of the same folder wins: the screen adopts it and the
            // adapter is repointed to it.

            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match leaves both sides unchanged.
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setPlayOrder(this.activity.loadShuffleMode());
                    this.activity.loadShuffleMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service gets the screen's playlist, then a refresh, then the play order from
                // the saved shuffle mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.loadShuffleMode());
            }

            this.activity.loadShuffleMode();
            // When the flag is set, the service playlist is synced to the screen's current
            // playlist and the list view is redrawn.
            if (this.activity.pendingSelectionSync) {
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
            }
        }

        // Runs on every connect, even when the screen has no playlist.
        this.activity.resetCacheLoading();

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
