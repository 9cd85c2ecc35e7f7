/*
 * Receives the player service binding for an Audio77174 screen. On connect it stores the service
 * and refreshes the seek bar and the shuffle and repeat indicators. It then reconciles the
 * screen's playlist with the service's, applies a pending sync if one is set, and finally calls
 * resetCacheState. On disconnect it only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77174PlayerConnection implements ServiceConnection {
    private final Audio77174 audio;

    Audio77174PlayerConnection(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        // A paused service starts loadingIndicator; other states leave it as it is.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.loadingIndicator.start();
        }
        // A non-empty playlist from the same folder in the service wins over this screen's
        // playlist. Only an empty service receives this screen's playlist.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left alone, and the screen
                // keeps its own.
                if (audio.playlist.matches(playlist)) {
                    // Reprendre la playlist déjà chargée dans le service.
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getPlaylistMode());
                    audio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Charger une nouvelle playlist dans le service.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayOrder(audio.getPlaylistMode());
            }
            audio.getPlaylistMode();
            // Runs after either branch: it pushes the screen's playlist through
            // syncServicePlaylist and rebuilds the list adapter.
            if (audio.pendingSync) {
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService reference is kept; only the flag is cleared.
        audio.serviceBound = false;
    }
}
