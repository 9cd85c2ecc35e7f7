/*
 * Binds Audio77177 to the playback service and reconciles playlists when it connects. It stores
 * the service, marks it bound, and refreshes the seek bar and the shuffle and repeat indicators.
 * If the service holds no playlist or an empty one, it is given the screen's playlist. If it holds
 * a matching one, the screen adopts the service's instance and passes it to the list adapter.
 * Disconnect only clears serviceBound, and audioService keeps its last reference.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {

    final Audio77177 activity;

    AudioServiceConnection8(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {

        // The binder must be a ServiceBinder whose getService() returns an AudioService, or these
        // casts throw ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();

        activity.serviceBound = true;

        activity.refreshSeekBar();

        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.loadingIndicator.start();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {

            final Playlist playlist = activity.audioService.getPlaylist();

            if ((playlist == null) || (playlist.size() == 0)) {

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());

            } else if (activity.playlist.matches(playlist)) {

                // After this assignment, the screen and the service refer to one Playlist object,
                // so later changes made through either are seen by the other.
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());

                activity.getPlaylistMode();

                final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                if (adapter != null) { adapter.setPlaylist(playlist); }
            }

            activity.getPlaylistMode();

            // A sync requested before the connection existed is carried out now against the
            // screen's playlist, and then the list view is redrawn.
            if (activity.pendingPlaybackSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
            }
        }

        activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
