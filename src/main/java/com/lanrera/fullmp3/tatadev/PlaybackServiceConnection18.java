/*
 * Joins the activity to the playback service and reconciles their playlists on connect. It stores
 * the service, updates the seek bar and resumes any paused state through an activity helper. The
 * activity either adopts the service's matching playlist or pushes its own to the service, then
 * applies the play mode. A pending restore runs two more helpers, and access$6700 always ends the
 * connect path.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection18 implements ServiceConnection {
    final Audio77095 activity;

    PlaybackServiceConnection18(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio77095.access$3900();
        // access$6400 runs only when the service reports Paused.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio77095.access$6400(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // On a match, activity and service share the service's playlist object, and the
                // adapter is pointed at it too. A non-empty service playlist that does not match
                // changes nothing here.
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.resetQueue();
                    this.activity.audioService.setPlayMode(Audio77095.access$4600());
                    Audio77095.access$4600();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.resetQueue();
                this.activity.audioService.setPlayMode(Audio77095.access$4600());
            }
            Audio77095.access$4600();
            // When pendingRestore is set, access$7200 and access$7300 run after the playlists are
            // settled.
            if (this.activity.pendingRestore) {
                Audio77095.access$7200(this.activity);
                Audio77095.access$7300(this.activity);
            }
        }
        Audio77095.access$6700(this.activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the connected flag is cleared here.
        this.activity.serviceConnected = false;
    }
}
