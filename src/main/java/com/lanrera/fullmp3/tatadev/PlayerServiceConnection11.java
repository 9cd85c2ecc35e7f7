/*
 * Handles binding to the audio service for Audio77178. On connect it stores and sets up the
 * service, syncs playback state, calls resumePlayback when the service is paused, then reconciles
 * the playlists of activity and service, restores a pending layout and scroll, and signals that
 * the service is ready. On disconnect only the bound flag is cleared.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerServiceConnection11 implements android.content.ServiceConnection {

    final Audio77178 activity;

    PlayerServiceConnection11(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName className,
            android.os.IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw
        // ClassCastException.
        activity.audioService = (com.lanrera.fullmp3.tatadev.AudioService) ((com.lanrera.fullmp3.tatadev.ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.setupService();

        Audio77178.syncPlaybackState();

        if (activity.audioService.getState() == com.lanrera.fullmp3.tatadev.PlaybackState.Paused) {
            Audio77178.resumePlayback(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            com.lanrera.fullmp3.tatadev.Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A non-empty service playlist is adopted by the activity and adapter only when it
            // matches. An absent or empty one is replaced by the activity's playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A matching service playlist replaces the activity's own, so activity, service
                // and adapter share one object; a non-matching one is left as is and nothing is
                // pushed.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.reload();
                    activity.audioService.setPlayOrder(Audio77178.getPlayOrder());
                    Audio77178.getPlayOrder();

                    com.lanrera.fullmp3.tatadev.PlaylistAdapter adapter = (com.lanrera.fullmp3.tatadev.PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service takes the activity's playlist, reloads and gets the current play
                // order.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                activity.audioService.setPlayOrder(Audio77178.getPlayOrder());
            }

            Audio77178.getPlayOrder();
            // Restoring happens only here, so it needs both a pending restore and a non-null
            // activity playlist.
            if (activity.pendingRestore) {
                Audio77178.restoreLayout(activity);
                Audio77178.restoreScroll(activity);
            }
        }

        Audio77178.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        activity.serviceBound = false;
    }
}
