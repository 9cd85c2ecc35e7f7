/*
 * Connects the activity to the playback service and reconciles the two playlists. On connect it
 * stores the service, sets bound and refreshes the seek bar and views. If the service has no
 * playlist, it receives the activity's playlist. If the two playlists match, the activity takes
 * the service's instance and the list adapter is pointed at it. Disconnect only clears bound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio77131 activity;

    PlaybackServiceConnection2(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.bound = true;
        this.activity.updateSeekBar();
        this.activity.updateViews();
        // actionHandler is started only when the service reports Paused.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.actionHandler.start();
        }
        // audioService was just assigned, so this check in practice only skips the sync when the
        // activity has no playlist.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
                this.activity.getPlaylistMode();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.activity.getPlaylistMode();
            // With restorePending set, the activity restores its playlist state and refreshes the
            // list view after the reconciliation.
            if (this.activity.restorePending) {
                this.activity.restorePlaylistState();
                this.activity.refreshList(this.activity.getListView());
            }
        }
        // resetCacheState runs on every connect, with or without a playlist.
        this.activity.resetCacheState();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.bound = false;
    }
}
