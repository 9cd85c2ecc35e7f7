/*
 * On connect, stores the AudioService from the ServiceBinder, marks it bound, refreshes the seek
 * bar and track display, and starts fadeAnimator if the service is paused. It then syncs
 * playlists. An absent or empty service playlist receives the activity's, and the service's play
 * order is set from getPlaylistMode. A matching service playlist replaces the activity's own and
 * is given to the list adapter. When pendingServiceSync is set, the playlist is synced and the
 * list adapter rebound. clearCacheState runs last. Disconnect only clears serviceIsBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioService.
 * Handles binding/unbinding of the player service.
 */
final class PlayerServiceConnectionLegacy implements ServiceConnection {
    final Audio77106 activity;

    PlayerServiceConnectionLegacy(Audio77106 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, otherwise the cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceIsBound = true;

        activity.refreshSeekBar();

        activity.refreshTrackDisplay();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.fadeAnimator.start();
        }

        // Sync playlist
        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();

            // Null or zero size counts as empty. The service then takes the activity's playlist,
            // refreshes, and gets its play order from getPlaylistMode.
            if (service_playlist == null || service_playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            } else {
                // Check if the service's playlist is same as current
                if (activity.playlist.matches(service_playlist)) {
                    // After matches() succeeds, the activity holds the service's playlist object.
                    // A non-matching service playlist is left untouched.
                    activity.playlist = service_playlist;

                    activity.audioService.refresh();
                    activity.audioService.setPlayOrder(activity.getPlaylistMode());
                    activity.getPlaylistMode();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            }

            activity.getPlaylistMode();

            // The sync and adapter rebinding run only when pendingServiceSync is set and the
            // activity has a playlist.
            if (activity.pendingServiceSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
            }
        }

        // Runs whether or not the activity had a playlist.
        Audio77106.clearCacheState(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceIsBound = false;
    }
}
