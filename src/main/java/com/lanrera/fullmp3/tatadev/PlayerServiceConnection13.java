/*
 * Binds the activity to the playback service and brings the screen and playlist in line with it.
 * The seek bar and the shuffle and repeat indicators are refreshed first, and blinking starts if
 * playback is paused. Then the playlists are reconciled. If the service has none, it gets the
 * activity's list. If the lists match, the activity adopts the service's instance. A pending sync
 * pushes the list and redraws it. Cache state is reset at the end.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection13
implements ServiceConnection {
    final Audio77182 activity;

    PlayerServiceConnection13(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        // A paused service starts the elapsed-time blinking at bind time.
        if(this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startBlinking();
        }

        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has nothing loaded yet: hand it this activity's playlist
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
            }
            else if(this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
                this.activity.getPlaylistMode();

                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            this.activity.getPlaylistMode();
            // A sync requested before binding is carried out now that the service exists.
            if(this.activity.pendingPlaylistSync) {
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
            }
        }

        // This runs whether or not a playlist was present.
        this.activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
