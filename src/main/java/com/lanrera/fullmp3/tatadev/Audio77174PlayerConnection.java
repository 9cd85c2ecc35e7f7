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
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio77174.refreshPlayerUi();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio77174.restorePausedState(audio);
        }
        // A non-empty playlist already in the service wins over this screen's playlist. Only an
        // empty service receives this screen's playlist.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.differsFrom(playlist)) {
                    // Reprendre la playlist déjà chargée dans le service.
                    audio.playlist = playlist;
                    audio.audioService.sync();
                    audio.audioService.playItem(Audio77174.getCurrentSelection());
                    Audio77174.getCurrentSelection();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Charger une nouvelle playlist dans le service.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.sync();
                audio.audioService.playItem(Audio77174.getCurrentSelection());
            }
            Audio77174.getCurrentSelection();
            // Selection is restored only after the playlist is settled, so it points into the
            // final list.
            if (audio.mustRestoreSelection) {
                Audio77174.restoreListSelection(audio);
                Audio77174.scrollToSelection(audio);
            }
        }
        Audio77174.onConnectionReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its old reference.
        audio.serviceBound = false;
    }
}
