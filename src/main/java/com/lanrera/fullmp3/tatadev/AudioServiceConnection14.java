/*
 * Binds the Audio77101 activity to the playback service and reconciles their playlists once the
 * connection comes up. On connect it stores the service, marks the activity connected, refreshes
 * the seek bar and reacts to a paused state. It then either adopts the service's non-empty
 * playlist when it differs from the activity's, or pushes the activity's playlist into a service
 * whose playlist is null or empty. Both branches prepare the service and hand it the play order
 * from Audio77101.getPlayOrder(). On disconnect only the connected flag is cleared, so the
 * audioService reference stays set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14 implements ServiceConnection {
    final Audio77101 activity;


    AudioServiceConnection14(Audio77101 audio) {
        activity = audio;
    }



    /**
     * The binder must be a ServiceBinder whose service is an AudioService, otherwise the casts
     * throw ClassCastException.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        Audio77101.updateSeekBarState();
        if(activity.audioService.getState() == PlaybackState.Paused) {
            Audio77101.handlePausedPlayback(activity);
        }
        // Reconciliation is skipped while the activity has no playlist, but onServiceReady still
        // runs at the end.
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                // An equal service playlist leaves both sides and the adapter untouched.
                if(activity.playlist.isDifferentFrom(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    AudioService service = activity.audioService;
                    service.setPlayOrder(Audio77101.getPlayOrder());
                    Audio77101.getPlayOrder();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                AudioService service = activity.audioService;
                service.setPlayOrder(Audio77101.getPlayOrder());
            }
            Audio77101.getPlayOrder();
            // A pending refresh runs startPlaylistRefresh and then finishPlaylistRefresh, back to
            // back.
            if(activity.needsPlaylistRefresh) {
                Audio77101.startPlaylistRefresh(activity);
                Audio77101.finishPlaylistRefresh(activity);
            }
        }
        Audio77101.onServiceReady(activity);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceConnected = false;
    }
}
