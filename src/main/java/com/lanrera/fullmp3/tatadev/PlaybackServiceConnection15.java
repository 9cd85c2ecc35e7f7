package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection15 implements ServiceConnection {
    final Audio77073 activity;

    PlaybackServiceConnection15(final Audio77073 a) {
        this.activity = a;
    }

    /**
     * On bind, stores the service and refreshes the UI. It then makes the service and this
     * activity share one playlist.
     */
    public void onServiceConnected(final ComponentName className,
            final IBinder service) {
        this.activity.playbackService = ((AudioService) ((ServiceBinder) service)
                .getService());
        this.activity.serviceConnected = true;

        this.activity.initPlaybackUi();

        this.activity.refreshControls();

        if (this.activity.playbackService.getState() == PlaybackState.Paused) {
            this.activity.showPausedState();
        }

        // Sync our playlist with the one attached to the playback service
        if (this.activity.playlist != null && this.activity.playbackService != null) {
            // check if service has a playlist ready to play
            final Playlist servicePlaylist = this.activity.playbackService
                    .getPlaylist();
            // An absent or empty service playlist takes ours and starts at the pending index.
            if (servicePlaylist == null
                    || servicePlaylist.size() == 0) {
                this.activity.playbackService
                        .setPlaylist(this.activity.playlist);
                this.activity.playbackService.reset();
                this.activity.playbackService.setCurrentIndex(this.activity
                        .getPendingIndex());
            } else {
                // check if the service's playlist matches ours
                if (this.activity.playlist
                        .matches(servicePlaylist)) {
                    // When the lists match, the service's playlist is adopted. It replaces ours,
                    // and the adapter is switched to it. Otherwise both sides stay unchanged.
                    this.activity.playlist = servicePlaylist;
                    this.activity.playbackService.reset();
                    this.activity.playbackService.setCurrentIndex(this.activity
                            .getPendingIndex());
                    this.activity.getPendingIndex();
                    
                    // update displayed list
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            this.activity.getPendingIndex();

            // restore UI state if requested
            if (this.activity.restoreRequested) {
                // Selection and scroll are restored only when a restore was requested and a
                // playlist exists.
                this.activity.restoreSelection();
                this.activity.restoreScrollPosition();
            }
        }

        // Runs even when no playlist is set.
        this.activity.syncControls();
    }

    /**
     * Only the flag is cleared. playbackService keeps its last reference, so null checks on it
     * still pass after a disconnect.
     */
    public void onServiceDisconnected(final ComponentName arg0) {
        this.activity.serviceConnected = false;
    }
}
