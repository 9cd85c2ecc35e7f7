/*
 * Handles the activity's binding to the playback service. On connect it stores the service,
 * refreshes the seek bar and mode indicators, and reconciles playlists. An absent or empty service
 * playlist is filled with the activity's list. A matching service playlist replaces the activity's
 * copy and is pushed into the list adapter. A differing non-empty one is left untouched.
 * Disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio77165 activity;

    PlaybackConnection(Audio77165 owner) {
        activity = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updateModeIndicators();
        // Only a service that is already Paused at bind time triggers startLoadingIndicator.
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.startLoadingIndicator();
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0) {
                // The playlist is set before refresh and setPlayOrder, so both act on the
                // activity's list.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            } else 
            if(activity.playlist.matches(playlist))
            {
                // adopt the playlist the service is already playing
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                activity.getShuffleMode();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            activity.getShuffleMode();
            // With pendingPlaylistSync set, the activity's playlist (possibly just replaced by the
            // service's) is synced and the list view's adapter updated.
            if(activity.pendingPlaylistSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
            }
        }
        // Runs on every connect, even when the activity has no playlist.
        activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
