/*
 * ServiceConnection that wires the bound AudioService into Audio77151 and reconciles playlists. On
 * connect it stores the service and refreshes the seek bar and mode indicators. It starts the
 * progress ticker if the service is paused. It then lets an empty service take the player's
 * playlist, or lets the player adopt a matching service playlist. A pending sync is pushed
 * afterwards, and the cache state is reset last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77151PlaybackConnection implements ServiceConnection {
    final Audio77151 player;

    Audio77151PlaybackConnection(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.player.audioService = (AudioService) binder.getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();

        this.player.updateModeIndicators();

        if (this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.startProgressTicker();
        }

        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist currentPlaylist = this.player.audioService.getPlaylist();
            // A service playlist that is neither empty nor matching is left alone, and the player
            // keeps its own.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
            } else if (this.player.playlist.matches(currentPlaylist)) {
                // Adopting the service's instance puts the player, the service and the adapter on
                // one Playlist object.
                this.player.playlist = currentPlaylist;
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
                this.player.getPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            this.player.getPlaylistMode();
            // Runs after the reconciliation above, so it pushes whichever playlist the player
            // ended up with.
            if (this.player.playlistSyncPending) {
                this.player.syncServicePlaylist(this.player.playlist);
                this.player.updateListAdapter(this.player.getListView());
            }
        }

        this.player.resetCacheState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still references the disconnected service.
        this.player.serviceBound = false;
    }
}
