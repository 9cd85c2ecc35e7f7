/*
 * Binds Audio77093 to the playback service and aligns the two playlists. On connect it stores the
 * service, refreshes the seek bar and views, and shows the paused state when paused. A non-empty
 * service playlist with the same source is adopted by the activity and its adapter. An empty or
 * missing one is replaced by the activity's playlist. A non-empty one from another source is left
 * alone. Any pending sync and autoplay then run, followed by onPlaybackServiceReady.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection23 implements ServiceConnection {
    final Audio77093 activity;

    PlaybackServiceConnection23(Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a ServiceBinder that wraps an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio77093.syncPlaybackViews();
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio77093.showPausedState(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0){
                // After adoption both sides share one Playlist object, and the adapter is switched
                // to it.
                if(activity.playlist.hasSameSource(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setPlayOrder(Audio77093.getDefaultPlayOrder());
                    Audio77093.getDefaultPlayOrder();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // With no usable service playlist, the activity's playlist is pushed to the
                // service together with the default play order.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setPlayOrder(Audio77093.getDefaultPlayOrder());
            }
            Audio77093.getDefaultPlayOrder();
            // The sync and the autoplay run only when playbackSyncPending is set. This code does
            // not reset the flag.
            if(activity.playbackSyncPending) {
                Audio77093.applyPendingPlaybackSync(activity);
                Audio77093.startPendingAutoplay(activity);
            }
        }
        // This runs on every connect, including when the activity has no playlist.
        Audio77093.onPlaybackServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag is cleared; the activity still holds the service reference.
        activity.serviceConnected = false;
    }
}
