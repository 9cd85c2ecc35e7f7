/*
 * Connects the activity to the audio player service once bound. On connect it stores the service,
 * notifies the activity, refreshes controls and restores a paused state, then reconciles
 * playlists: a non-empty service playlist compatible with the activity's replaces it and goes into
 * the list adapter, while an empty or absent one is replaced by the activity's playlist; both
 * paths refresh the playlist and apply the play mode. A pending restore then reselects the track
 * and scroll position, and onServiceReady runs last in every case.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio77117 activity;

    PlayerServiceConnection2(Audio77117 audio77117) {
        this.activity = audio77117;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.service = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.onPlayerConnected();
        Audio77117.updateControls();
        if (this.activity.service.getState() == PlaybackState.Paused) {
            Audio77117.restorePausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.service != null) {
            Playlist playlist = this.activity.service.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // The service already holds a playlist; adopt it
                if (this.activity.playlist.isCompatibleWith(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.service.refreshPlaylist();
                    this.activity.service.setPlayMode(Audio77117.getPlayMode());
                    Audio77117.getPlayMode();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service takes the activity's playlist, so it plays what the screen shows.
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.refreshPlaylist();
                this.activity.service.setPlayMode(Audio77117.getPlayMode());
            }
            Audio77117.getPlayMode();
            if (this.activity.pendingRestore) {
                Audio77117.restoreTrackSelection(this.activity);
                Audio77117.restoreScrollPosition(this.activity);
            }
        }
        Audio77117.onServiceReady(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the service field keeps its old reference.
        this.activity.serviceBound = false;
    }
}
