/*
 * Connects Audio77159 to the playback service once bound: it stores the service, updates the seek
 * bar, and calls access$6400 if playback is paused. It then reconciles playlists. An empty service
 * playlist takes the activity's playlist, while a service playlist from the same source replaces
 * the activity's and the adapter's. A pending sync flag triggers two more helpers, and access$6700
 * runs on every connect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
    final Audio77159 activity;

    PlaybackServiceConnection7(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName ComponentName, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio77159.access$3900();
        // Only the Paused state triggers access$6400.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio77159.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlistOnService = activity.audioService.getPlaylist();
            // Example: a service whose playlist is null or has zero items takes the activity's
            // playlist; a service holding a playlist from a different source is left alone and the
            // activity keeps its own.
            if (playlistOnService == null || playlistOnService.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setOwner(Audio77159.access$4600());
            } else if (activity.playlist.isSameSource(playlistOnService)) {
                // Adopting the service's instance puts the activity, the adapter and the service
                // on one playlist object.
                activity.playlist = playlistOnService;
                activity.audioService.refresh();
                activity.audioService.setOwner(Audio77159.access$4600());
                Audio77159.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlistOnService);
                }
            }
            Audio77159.access$4600();
            if (activity.pendingPlaylistSync) {
                Audio77159.access$7200(activity);
                Audio77159.access$7300(activity);
            }
        }
        Audio77159.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName p1) {
        activity.serviceBound = false;
    }
}
