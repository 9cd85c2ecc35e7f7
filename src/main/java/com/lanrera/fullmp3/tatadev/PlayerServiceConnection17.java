/*
 * Connects Audio77071 to the player service and aligns its playlist with the one the service
 * holds. On connect it stores the service, sets serviceBindRequested and refreshes the seek bar
 * and indicators. It stops the progress timer if the player is paused, then runs the playlist
 * step, and calls onServiceReady last. Disconnect only clears serviceBindRequested and leaves
 * audioService in place.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection17 implements ServiceConnection {
    final Audio77071 activity;

    PlayerServiceConnection17(Audio77071 activity) {
        this.activity = activity;
    }

    /**
     * Adopts the bound service, then reconciles playlists. An empty service takes the activity's
     * playlist; a matching one replaces the activity's.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        activity.serviceBindRequested = true;
        activity.updateSeekBar();
        activity.refreshIndicators();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.stopProgressTimer();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. The service then
            // refreshes and takes the shuffle mode as its play order.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // The service's playlist of this folder wins, and the adapter is pointed at it so
                // the list shows what the service holds.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                activity.getShuffleMode();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            activity.getShuffleMode();

            // When needsPlaylistRefresh is set, the playlist is merged and the list view updated.
            // This runs after the playlist choice above, so the merge sees the adopted playlist.
            if (activity.needsPlaylistRefresh) {
                activity.mergePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
            }
        }

        activity.onServiceReady();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBindRequested = false;
    }
}
