package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection23
        implements ServiceConnection {

    final Audio77087 activity;

    PlayerServiceConnection23(Audio77087 a) {
        activity = a;
    }

    /**
     * The binder must be a ServiceBinder, or the cast throws before serviceBound is set.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // get the bound audio service
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        // update the seek interface
        activity.updateSeekBar();

        activity.updateModeIndicators();

        // sync state
        if (activity.audioService.getState() == PlaybackState.Paused) {
            // Only the Paused state needs an explicit UI sync on connect.
            activity.stopIndicatorFader();
        }

        // pending playlist
        if ((activity.playlist != null) && (activity.audioService != null)) {
            // audioService was assigned above, so in practice this branch depends only on the
            // activity having a playlist.
            Playlist list = activity.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by the activity's. If the service
            // holds one of the same folder, that playlist wins and the adapter is switched to it.
            if ((list == null) || (list.size() == 0)) {
                // the service has no playlist yet: hand ours over
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
            }
            else if (activity.playlist.matches(list)) {
                // the service has this playlist in its own copy: adopt it
                activity.playlist = list;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getShuffleMode());
                activity.getShuffleMode();

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(list);
                }
            }

            activity.getShuffleMode();

            // The deferred refresh runs only after the playlists have been reconciled.
            if (activity.pendingSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
            }
        }

        // notify that the binding to the service is complete
        activity.resetCacheState();
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // clear the bound flag
        activity.serviceBound = false;
    }
}
