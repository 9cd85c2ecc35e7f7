/*
 * ServiceConnection that wires the bound AudioService into Audio77152. On connect it stores the
 * service, refreshes the seek bar and UI, and shows the paused state if the service is paused. It
 * then reconciles playlists, runs any pending sync, and calls finishConnect last. Disconnecting
 * only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77152PlaybackConnection implements ServiceConnection {
    final Audio77152 player;

    Audio77152PlaybackConnection(Audio77152 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.player.audioService = (AudioService) binder.getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();

        Audio77152.refreshUi();

        // The paused check runs before the playlist reconciliation, so it reflects the service as
        // it was at binding.
        if (this.player.audioService.getPlayerState() == PlaybackState.Paused) {
            Audio77152.showPausedState(this.player);
        }

        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist currentPlaylist = this.player.audioService.getPlaylist();
            // An absent or empty service playlist takes the player's. If the service already has a
            // matching one, it is adopted by the player and the adapter; otherwise nothing changes.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.reload();
                this.player.audioService.setSessionId(Audio77152.getSessionId());
            } else if (this.player.playlist.matches(currentPlaylist)) {
                // Adopting the service's instance puts the player, the service and the adapter on
                // one Playlist object.
                this.player.playlist = currentPlaylist;
                this.player.audioService.reload();
                this.player.audioService.setSessionId(Audio77152.getSessionId());
                Audio77152.getSessionId();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            Audio77152.getSessionId();
            // Runs after the reconciliation, so cache states are refreshed and the sync resumed
            // against whichever playlist the player now holds.
            if (this.player.playlistSyncPending) {
                Audio77152.refreshCacheStates(this.player);
                Audio77152.resumePendingSync(this.player);
            }
        }

        // Called whether or not there was a playlist to reconcile.
        Audio77152.finishConnect(this.player);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared and still references the disconnected service.
        this.player.serviceBound = false;
    }
}
