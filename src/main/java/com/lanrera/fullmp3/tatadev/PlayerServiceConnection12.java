/*
 * Links the activity to the audio service. On connect it stores the service, refreshes the player
 * and progress, and resumes the paused UI if the service is paused. It then reconciles playlists:
 * an equivalent non-empty service playlist replaces the activity's and is pushed to the adapter,
 * while a null or empty one receives the activity's playlist. A pending restore is applied and the
 * views are updated. Disconnect only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection12 implements ServiceConnection {

    PlayerServiceConnection12(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.updatePlayer();
        Audio77180.refreshProgress();
        if (activity.audioService.getState() == PlaybackState.Paused)
            Audio77180.resumeFromPause(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the playlists are not equivalent, each side keeps its own and nothing is
                // copied.
                if (activity.playlist.isEquivalent(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.reloadPlaylist();
                    activity.audioService.setPlayMode(Audio77180.getPlayMode());
                    Audio77180.getPlayMode();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.setPlaylist(servicePlaylist);
                }
            } else {
                // The service is given the activity's playlist, then reloaded and given the
                // current play mode, in that order.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setPlayMode(Audio77180.getPlayMode());
            }
            Audio77180.getPlayMode();
            // restoreState then applyPendingState run in that order, only when pendingRestore is
            // set and after the playlist is settled.
            if (activity.pendingRestore) {
                Audio77180.restoreState(activity);
                Audio77180.applyPendingState(activity);
            }
        }
        Audio77180.updateViews(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

    final Audio77180 activity;
}
