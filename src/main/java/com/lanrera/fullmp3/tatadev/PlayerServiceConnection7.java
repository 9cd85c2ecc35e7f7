/*
 * On connection it stores the audio service, marks it bound, refreshes the seek bar and the
 * shuffle and repeat icons, and reconciles the activity's playlist with the service's. Each
 * connect ends with a cache state reset; a disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio77147 audio;

    PlayerServiceConnection7(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
        // actionHandler is started only when the service is already paused at connect time.
        if (audio.audioService.getState() == PlaybackState.Paused)
            audio.actionHandler.start();
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service queue takes the activity's playlist together with the
            // current play order.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayOrder(audio.getPlaylistMode());
            } else {
                // A matching service playlist replaces the activity's own and is given to the
                // adapter. A different one is left alone, and the activity keeps its list.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getPlaylistMode());
                    audio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            }
            audio.getPlaylistMode();
            // Queue and position are restored only when selectionPending is set.
            if (audio.selectionPending) {
                audio.applyPlaylist(audio.playlist);
                audio.updateList(audio.getListView());
            }
        }
        audio.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
