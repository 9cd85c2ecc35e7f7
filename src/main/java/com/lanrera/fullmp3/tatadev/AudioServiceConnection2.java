/*
 * Connects PlayerActivity to its bound AudioService. On connection it stores the service,
 * refreshes the seek bar and progress, reconciles the activity's playlist with the service's and
 * then refreshes the UI; on disconnection it only clears the connected flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final PlayerActivity player;

    AudioServiceConnection2(PlayerActivity activity) {
        player = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder wrapping an AudioService; any other
        // binder throws ClassCastException.
        player.audioService = (AudioService)((ServiceBinder)binder).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        PlayerActivity.updateProgressState();
        int i;
        if (player.audioService.getState() == PlaybackState.Paused) {
            PlayerActivity.showPausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and
            // current index.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reloadPlaylist();
                player.audioService.setCurrentIndex(PlayerActivity.getPlaylistIndex());
            } else
            if (player.playlist.matches(playlist)) {
                player.playlist = playlist;
                player.audioService.reloadPlaylist();
                player.audioService.setCurrentIndex(PlayerActivity.getPlaylistIndex());
                i = PlayerActivity.getPlaylistIndex();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            i = PlayerActivity.getPlaylistIndex();
            // Playback and controls are resynced only when the activity has asked for it.
            if (player.needsPlaybackSync) {
                PlayerActivity.syncPlayback(player);
                PlayerActivity.updatePlaybackControls(player);
            }
        }
        PlayerActivity.refreshUi(player);
        return;

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        player.serviceConnected = false;
    }
}
