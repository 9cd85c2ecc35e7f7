/*
 * Binds Audio77086 to AudioService and then syncs state: seek bar, indicators, playlist and cache
 * state. The disconnect side only clears serviceConnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB2 implements ServiceConnection {
    final Audio77086 activity;

    PlayerServiceConnectionB2(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Works only with a ServiceBinder; any other binder fails this cast.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        this.activity.refreshIndicators();
        // The time blinks only when the service is already Paused at bind time.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.stopProgressTimer();
        }
        // Playlist sync runs only when the activity has a playlist.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist javaPlaylist = this.activity.audioService.getPlaylist();
            // Case one, service playlist absent or empty: the activity's playlist is installed and
            // refreshed, and the shuffle mode is passed as play order.
            if (javaPlaylist == null || javaPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getShuffleMode());
            } else if (this.activity.playlist.matches(javaPlaylist)) {
                this.activity.playlist = javaPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getShuffleMode());
                // This and the next getShuffleMode call discard their result.
                this.activity.getShuffleMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(javaPlaylist);
                }
            }
            this.activity.getShuffleMode();
            // needsPlaylistRefresh defers the playlist hand-over and the list refresh until the
            // service is bound.
            if (this.activity.needsPlaylistRefresh) {
                this.activity.applyPlaylistToService(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
            }
        }
        // Runs whether or not the playlist was synced.
        this.activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}
