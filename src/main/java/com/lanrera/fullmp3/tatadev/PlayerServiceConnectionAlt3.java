/*
 * Connects Audio77072 to the player service. It stores the service, sets serviceBindRequested,
 * refreshes the seek bar and playback state, and restores paused playback when the player is
 * paused. The playlist step follows, taking its play order from getPlayOrder, and onServiceReady
 * runs last whatever the playlist outcome. Disconnect clears serviceBindRequested only.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt3 implements ServiceConnection {
    final Audio77072 activity;

    PlayerServiceConnectionAlt3(Audio77072 activity) {
        this.activity = activity;
    }

    /**
     * Adopts the bound service and reconciles playlists. An empty service gets the activity's
     * playlist; a matching one replaces the activity's, a non-matching one changes nothing.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        activity.serviceBindRequested = true;
        activity.updateSeekBar();
        activity.syncPlaybackState();

        if (activity.audioService.getPlayerState() == PlaybackState.Paused) {
            activity.restorePausedPlayback();
        }

        // Runs only when the activity has a playlist. A service with no playlist, or an empty one,
        // receives it and reloads.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                activity.audioService.setPlayOrder(activity.getPlayOrder());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // After this assignment activity.playlist and the adapter hold the same instance
                // as the service.
                activity.playlist = servicePlaylist;
                activity.audioService.reload();
                activity.audioService.setPlayOrder(activity.getPlayOrder());
                activity.getPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            activity.getPlayOrder();

            // The refresh runs after the playlist choice above, and only when needsPlaylistRefresh
            // is set.
            if (activity.needsPlaylistRefresh) {
                activity.refreshPlaylistView();
                activity.refreshPlaylistState();
            }
        }

        activity.onServiceReady();
    }

    /**
     * audioService is left set here, and only the flag changes.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBindRequested = false;
    }
}
