/*
 * Wires the playback service into an Audio77100 screen when it binds. It stores the service, sets
 * serviceConnected, refreshes the seek bar and mode indicators, and starts blinking if playback is
 * paused. It then reconciles the screen's and service's playlists and finally resets cache state.
 * On disconnect only the flag is cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection20 implements ServiceConnection {

    final Audio77100 player;

    PlaybackServiceConnection20(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceConnected = true;
        this.player.refreshSeekBar();
        Audio77100.updateModeIndicators(this.player);
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            Audio77100.startBlinking(this.player);
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An empty service takes this screen's playlist. Otherwise a matching service
            // playlist replaces the local playlist and the adapter's data.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getShuffleMode());
            } else if (this.player.playlist.matches(servicePlaylist)) {
                // A matching service playlist becomes the screen's playlist object, so the sync
                // below and the adapter both use the service's instance.
                this.player.playlist = servicePlaylist;
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getShuffleMode());
                this.player.getShuffleMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // If the service holds a different, non-empty playlist, neither branch above runs and
            // each side keeps its own.
            this.player.getShuffleMode();
            // needsPlaylistRefresh is read but not reset here. syncServicePlaylist receives
            // whichever playlist the branches above left in player.playlist.
            if (this.player.needsPlaylistRefresh) {
                Audio77100.syncServicePlaylist(this.player, this.player.playlist);
                Audio77100.refreshListView(this.player, this.player.getListView());
            }
        }
        // This runs even when the screen has no playlist.
        Audio77100.resetCacheState(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; the audioService field keeps its last reference.
        this.player.serviceConnected = false;
    }
}
