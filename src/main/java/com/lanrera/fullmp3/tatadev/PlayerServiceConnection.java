/*
 * Handles binding to the playback service. On connect it keeps the service, refreshes the player
 * views and restores playback if paused. It then reconciles playlists: a non-empty service
 * playlist that differs replaces the activity's own and the list adapter's, while an empty or
 * missing one is filled from the activity. Any pending restore is applied, then readiness is
 * signalled. Disconnect only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio77114 activity;

    PlayerServiceConnection(Audio77114 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        this.activity.playerService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        this.activity.playerBound = true;
        this.activity.refreshPlayer();
        Audio77114.refreshDisplay();
        if (this.activity.playerService.getState() == PlaybackState.Paused) {
            Audio77114.restorePlayback(activity);
        }

        // With no activity playlist, reconciliation and restore are skipped, but onConnectionReady
        // below still runs.
        if (this.activity.playlist != null && this.activity.playerService != null) {
            Playlist servicePlaylist = this.activity.playerService.getPlaylist();
            int serviceItemCount = 0;
            if (servicePlaylist != null) {
                serviceItemCount = servicePlaylist.size();
            }
            // Example: a service playlist of 0 items is treated like a missing one, so the
            // activity's playlist is pushed to the service.
            if (servicePlaylist != null && serviceItemCount != 0) {
                // The service's list wins only when hasChanged reports a difference; an unchanged
                // list leaves activity and adapter as they are.
                if (this.activity.playlist.hasChanged(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.playerService.refresh();
                    this.activity.playerService.setMode(Audio77114.getStoredMode());
                    Audio77114.getStoredMode();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.playerService.setPlaylist(this.activity.playlist);
                this.activity.playerService.refresh();
                this.activity.playerService.setMode(Audio77114.getStoredMode());
            }

            Audio77114.getStoredMode();
            // The pending restore is applied only after the playlists have been reconciled, and is
            // then finished.
            if (this.activity.restoreRequested) {
                Audio77114.applyPendingRestore(activity);
                Audio77114.finishRestore(activity);
            }
        }

        Audio77114.onConnectionReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.playerBound = false;
    }
}
