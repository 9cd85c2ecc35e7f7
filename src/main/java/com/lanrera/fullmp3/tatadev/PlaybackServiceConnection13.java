/*
 * On connect it stores the playback service, refreshes the seek bar and views, and reconciles
 * playlists. A nonempty service playlist that matches the activity's is adopted and handed to the
 * adapter; a null or empty one is replaced by the activity's playlist. A pending sync then
 * reattaches the playlist and rebuilds the list, and the cache state is reset last. Disconnect
 * only clears the connected flag.
 */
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
        activity.audioService = (AudioService)((ServiceBinder)service).getService();

        activity.serviceConnected = true;

        activity.updateSeekBar();
        activity.updateViews();
        if (activity.audioService.getState() ==
            PlaybackState.Paused) {
            // The auto-hide timer starts only when playback is paused at connect time.
            activity.autoHide.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null && audioPlaylist.size() != 0) {
                // A nonempty service playlist that does not match leaves both sides untouched
                // here.
                if (activity.playlist.matches(audioPlaylist)) {
                    // From here the activity and the service refer to the same playlist object.
                    activity.playlist = audioPlaylist;

                    activity.audioService.refresh();
                    activity.audioService.setPlayOrder(activity.getPlaylistMode());

                    activity.getPlaylistMode();

                    // Update adapter
                    final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());
            }

            activity.getPlaylistMode();

            // Only with pendingSync set are the playlist attachment and list refresh repeated.
            if (activity.pendingSync) {
                Audio77061.attachPlaylistToService(activity, activity.playlist);
                activity.updateList(activity.getListView());
            }
        }

        activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceConnected = false;
    }
}
