/*
 * When the audio service binds, stores it, refreshes the views and resumes a paused state, then
 * reconciles playlists. An empty service playlist receives the activity's playlist and starts
 * playing; a different one replaces the activity's playlist and the adapter's. Controls are
 * updated last, and disconnecting only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection19 implements ServiceConnection {

    final Audio77076 activity;

    PlayerServiceConnection19(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.service = audioService;
        activity.serviceBound = true;
        activity.refreshViews();
        Audio77076.refreshState();
        if (activity.service.getState() == PlaybackState.Paused) {
            Audio77076.resumePaused(activity);
        }
        // activity.service was just assigned, so without an activity playlist no reconciliation or
        // restore takes place.
        if (activity.playlist != null && activity.service != null) {
            Playlist playlist = activity.service.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                activity.service.setPlaylist(activity.playlist);
                activity.service.play();
                activity.service.setPlayMode(Audio77076.getPlaybackMode());
            } else
            if (activity.playlist.isDifferent(playlist)) {
                activity.playlist = playlist;
                activity.service.play();
                PlaybackMode playbackMode = Audio77076.getPlaybackMode();
                activity.service.setPlayMode(playbackMode);
                Audio77076.getPlaybackMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio77076.getPlaybackMode();
            // restoreFlag gates restoring playback state and list position, which run only after
            // the playlist is settled.
            if (activity.restoreFlag) {
                Audio77076.restorePlaybackState(activity);
                Audio77076.restoreListPosition(activity);
            }
        }
        Audio77076.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
