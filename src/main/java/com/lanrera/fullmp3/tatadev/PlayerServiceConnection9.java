/*
 * Links Audio77164 to the audio service once it binds. On connect it stores the service, sets
 * isBound and lets the activity react. It then reconciles the two playlists: a non-empty service
 * playlist that matches replaces the activity's, while a null or empty one is filled from the
 * activity. access$6700 is called at the end of every connect. Disconnect only clears isBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the activity to the audio service.
 */
final class PlayerServiceConnection9 implements ServiceConnection {

    PlayerServiceConnection9(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.isBound = true;
        activity.onAudioServiceBound();
        Audio77164.access$3900();
        // A paused service gets an extra access$6400 call on the activity before the playlists are
        // compared.
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio77164.access$6400(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted by the activity only when they match. A
            // null or empty one is replaced by the activity's playlist.
            if(audioPlaylist != null && audioPlaylist.size() != 0) {
                // A service playlist that does not match leaves both playlists as they were.
                if(activity.playlist.matches(audioPlaylist)) {
                    activity.playlist = audioPlaylist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setTag(Audio77164.access$4600());
                    Audio77164.access$4600();
                    // The adapter is pointed at the adopted instance, so the list shows the
                    // service's playlist object.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistAdapter != null)
                        playlistAdapter.setPlaylist(audioPlaylist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setTag(Audio77164.access$4600());
            }
            Audio77164.access$4600();
            // The two sync steps run only when needsPlaylistSync is set, and only after the
            // playlists have been reconciled.
            if(activity.needsPlaylistSync) {
                Audio77164.access$7200(activity);
                Audio77164.access$7300(activity);
            }
        }
        Audio77164.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.isBound = false;
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
