/*
 * Connects the player screen to the playback service and makes the two agree on one playlist. On
 * connect it stores the service, updates the seek bar and mode indicators, and starts the blink if
 * playback is paused. It then either gives the service the player's playlist or takes over the
 * service's matching one. A pending request to play the first track runs only after this sync.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection {
    final Audio77170 player;

    PlaybackServiceConnection10(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The service field must be set before updateSeekBar and the indicator update, which read
        // it.
        this.player.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        Audio77170.updateModeIndicators(this.player);
        // A paused service on connect starts the progress blink so the paused position is shown.
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            Audio77170.startProgressBlink(this.player);
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with the player's playlist, and the
            // player's play order is applied to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
            } else if (this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.refresh();
                this.player.audioService.setPlayOrder(this.player.getPlaylistMode());
                this.player.getPlaylistMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.player.getPlaylistMode();
            // The first track is played only after the sync above, so it plays from the playlist
            // the service now holds; the flag is cleared first so it fires once.
            if (this.player.pendingPlaylistSync) {
                Audio77170.clearPendingPlaylistSync(this.player);
                Audio77170.playFirstTrack(this.player);
            }
        }
        // Runs on every connect, even with no playlist, so old cache display state is always
        // reset.
        Audio77170.clearCacheState(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        this.player.serviceBound = false;
    }
}
