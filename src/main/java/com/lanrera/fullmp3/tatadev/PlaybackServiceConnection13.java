package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection13 implements ServiceConnection {
    final Audio77061 activity;

    PlaybackServiceConnection13(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();

        activity.serviceConnected = true;

        activity.updateSeekBar();
        activity.updateViews();
        if (activity.audioService.getPlaybackState() ==
            PlaybackState.Paused) {
            activity.showPausedState();
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist audioPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it matches ours. A null or empty
            // one is replaced by this activity's playlist.
            if (audioPlaylist != null && audioPlaylist.size() != 0) {
                if (activity.playlist.matches(audioPlaylist)) {
                    // Taking the service's instance makes the activity and the service share one
                    // playlist object.
                    activity.playlist = audioPlaylist;

                    activity.audioService.prepare();
                    activity.audioService.setPlayOrder(activity.getPlayOrder());

                    activity.getPlayOrder();

                    // Update adapter
                    final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.changePlaylist(audioPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setPlayOrder(activity.getPlayOrder());
            }

            activity.getPlayOrder();

            // Saved playlist state and position are restored only while a sync is pending, and
            // only after the playlist has been settled above.
            if (activity.pendingSync) {
                activity.restorePlaylistState();
                activity.restorePosition();
            }
        }

        // Runs on every connect, even when there is no playlist.
        activity.finishServiceConnect();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
