/*
 * Binds Audio77092 to the playback service and reconciles the activity's playlist with the
 * service's. On connect it stores the service, updates the seek bar and playback views, and starts
 * controlsFader when playback is paused. A non-empty service playlist that matches the activity's
 * is adopted by the activity and its adapter. An empty or missing one is replaced by the
 * activity's playlist. A non-empty playlist that does not match is left as it is. Finally any
 * pending sync is applied and the cache state is reset.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection17 implements ServiceConnection {
    final Audio77092 activity;

    PlaybackServiceConnection17(Audio77092 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a ServiceBinder that wraps an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        activity.syncPlaybackViews();
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.controlsFader.start();
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0){
                // After adoption the activity and the service hold the same Playlist object, and
                // the adapter is pointed at it.
                if(activity.playlist.matches(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setPlayOrder(activity.getPlaylistMode());
                    activity.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                // The service has no playlist or an empty one, so it receives the activity's
                // playlist and play order instead.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            }
            activity.getPlaylistMode();
            // The pending sync is applied here, but this code does not clear the flag.
            if(activity.playbackSyncPending) {
                activity.syncActivePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());
            }
        }
        // This runs on every connect, even when the activity has no playlist.
        activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the activity keeps its last audioService reference.
        activity.serviceConnected = false;
    }
}
