/*
 * Binds the activity to the playback service and brings the activity's playlist in line with the
 * one the service holds. On connect it stores the service, marks the connection live and redraws
 * the seek bar and controls. When the service has a non-empty list that needsUpdate reports as
 * different, the service's list replaces the activity's and the adapter is switched to it; when
 * the service has no list, the activity's list is handed to the service. finishConnection runs
 * last, and disconnect only clears the connected flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Connection for monitoring the audio playback service
final class AudioServiceConnection4 implements ServiceConnection {
    private final Audio77154 activity;

    AudioServiceConnection4(Audio77154 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        activity.refreshControls();

        // A service found paused when the connection comes up stays paused; only the controls
        // show it.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.refreshControls();

        // Reconciliation runs only when the activity already has a playlist; otherwise the method
        // goes straight to finishConnection.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist otherList = activity.audioService.getPlaylist();

            // A missing or empty service list counts as no list, so the activity's own list is
            // pushed to the service instead.
            if (otherList != null && otherList.size() != 0) {
                if (activity.playlist.needsUpdate(otherList)) {
                    activity.playlist = otherList;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setStartPosition(activity.getPendingPosition());
                    activity.getPendingPosition();

                    PlaylistAdapter playListAdapter = (PlaylistAdapter) activity.getListAdapter();

                    if (playListAdapter != null)
                        playListAdapter.setPlaylist(otherList);

                }

            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setStartPosition(activity.getPendingPosition());
            }

            activity.getPendingPosition();

            // Playback state and list position are restored only after the lists have been
            // reconciled, and only when needsPlaylistSync is set.
            if (activity.needsPlaylistSync) {
                activity.restorePlaybackState();
                activity.restoreListPosition();
            }
        }

        activity.finishConnection();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
