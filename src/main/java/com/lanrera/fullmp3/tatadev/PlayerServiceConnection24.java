/*
 * On connect it stores the audio service and refreshes the seek bar and controls. It then matches
 * the screen's playlist against the service's. An empty service playlist receives the screen's
 * playlist. A matching service playlist replaces the screen's own and is pushed into the list
 * adapter. After that it merges if a sync is pending and resets the cache state. Disconnect only
 * clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection24 implements ServiceConnection {
    final Audio77103 player;

    PlayerServiceConnection24(Audio77103 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.player.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        this.player.refreshControls();
        // Only the Paused state starts the progress ticker here.
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.progressTicker.start();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist playlist = this.player.audioService.getPlaylist();
            // Null and empty are handled alike: the screen's playlist is handed over, then the
            // play order is set from the current mode.
            if (playlist == null || playlist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
            } else if (this.player.playlist.matches(playlist)) {
                // After this both the screen and the service refer to the same playlist object.
                this.player.playlist = playlist;
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
                this.player.getPlaylistMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.player.getPlaylistMode();
            // The merge runs after the choice above, so it acts on whichever playlist instance was
            // kept.
            if (this.player.playlistNeedsSync) {
                this.player.mergePlaylist(this.player.playlist);
                this.player.refreshList(this.player.getListView());
            }
        }
        this.player.resetCacheState();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.player.serviceBound = false;
    }
}
