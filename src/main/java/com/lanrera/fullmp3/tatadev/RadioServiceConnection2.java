/*
 * Binds the radio activity to the playback service. It stores the service, then refreshes the seek
 * bar and player state, and updates the controls if playback is paused. Next it reconciles
 * playlists. An empty service list takes the activity's list. A matching list is adopted by the
 * activity and the adapter. In both cases the service reloads and plays the active index. A
 * pending auto-scroll runs start and finish sync, and onBindComplete ends the sequence.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection2
implements ServiceConnection {
    final Audio77183 activity;

    RadioServiceConnection2(Audio77183 activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio77183.syncPlayerState();
        // Only a paused player triggers the control update here.
        if(this.activity.audioService.getPlayerState() == PlaybackState.Paused) {
            Audio77183.updatePlaybackControls(this.activity);
        }

        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has nothing loaded yet: hand it this activity's playlist
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reload();
                this.activity.audioService.playIndex(Audio77183.getActiveIndex());
            }
            else if(this.activity.playlist.isSameAs(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reload();
                this.activity.audioService.playIndex(Audio77183.getActiveIndex());
                Audio77183.getActiveIndex();

                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }

            Audio77183.getActiveIndex();
            // startPlaylistSync must run before finishPlaylistSync.
            if(this.activity.autoScrollPending) {
                Audio77183.startPlaylistSync(this.activity);
                Audio77183.finishPlaylistSync(this.activity);
            }
        }

        Audio77183.onBindComplete(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
