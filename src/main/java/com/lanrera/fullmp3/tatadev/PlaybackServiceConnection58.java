/*
 * On connect, stores the playback service on the Audio77058 activity, marks it bound and notifies
 * the activity, then reconciles the playlists. If the service already holds a non-empty playlist
 * that matches the activity's, the activity and its adapter adopt the service's instance. If the
 * service holds none, or an empty one, the activity's playlist is pushed to it. In both cases the
 * playlist is prepared, the playback option is set, and access$7200 and access$7300 run when
 * playOnConnect is set. On disconnect only the bound flag is cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection58 implements ServiceConnection {

    final Audio77058 activity;

    PlaybackServiceConnection58(Audio77058 audio) {

        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {

        activity.service = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.onServiceReady();
        Audio77058.access$3900();
        // A service that is already Paused at connect time gets an extra access$6400 call.
        if (activity.service.getState() == PlaybackState.Paused)
            Audio77058.access$6400(activity);

        Playlist playlist = null;
        if (activity.playlist != null && activity.service != null) {
            playlist = activity.service.getPlaylist();

            if (playlist != null && playlist.size() != 0) {
                // A non-matching service playlist is left alone, and nothing is prepared.
                if (activity.playlist.matches(playlist)) {
                    activity.playlist = playlist;
                    activity.service.preparePlaylist();
                    AudioService audioService = activity.service;
                    boolean option = Audio77058.access$4600();
                    audioService.setPlaybackOption(option);
                    Audio77058.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                activity.service.setPlaylist(activity.playlist);
                activity.service.preparePlaylist();
                AudioService audioService = activity.service;
                boolean option = Audio77058.access$4600();
                audioService.setPlaybackOption(option);
            }
            Audio77058.access$4600();
            if (activity.playOnConnect) {
                Audio77058.access$7200(activity);
                Audio77058.access$7300(activity);
            }
        }
        activity.refreshActions();
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        activity.serviceBound = false;
    }
}
