/*
 * Binds the player activity to the audio service and reconciles their playlists once the binding
 * arrives. On connect it stores the service and the bound flag and refreshes the playback UI. It
 * then either adopts the service's non-empty playlist when that list is compatible with the
 * activity's, or pushes the activity's playlist into a service that has none. Disconnect only
 * clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {

    private final Audio77181 player;

    AudioServiceConnection9(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;

        player.onAudioServiceBound();
        Audio77181.refreshPlaybackState();
        if (player.audioService.getState() == PlaybackState.Paused) player.showPausedState();

        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A null or empty service playlist means the activity's own list is installed,
            // prepared and given the current play mode instead.
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isCompatibleWith(playlist) == true) {
                    player.playlist = playlist;
                    player.audioService.preparePlaylist();
                    player.audioService.setPlayMode(Audio77181.getPlayMode());

                    Audio77181.getPlayMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(playlist);
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                player.audioService.setPlayMode(Audio77181.getPlayMode());
            }

            Audio77181.getPlayMode();
            // A sync requested earlier is applied only after the playlist question is settled,
            // followed by restoring the playback position.
            if (player.pendingPlaylistSync == true) {
                player.syncPendingPlaylist();
                player.restorePlaybackPosition();
            }
        }

        player.updatePlaybackControls();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        player.serviceBound = false;
    }
}
