package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the activity and reconciles the service playlist with the one shown.
 */
final class PlayerServiceConnectionB2 implements ServiceConnection {
    final Audio77086 activity;

    PlayerServiceConnectionB2(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Works only with a LocalBinder; any other binder fails this cast.
        this.activity.audioService = (AudioService) ((LocalBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio77086.access$3900();
        // access$6400 runs only when the service is already Paused at bind time.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio77086.access$6400(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist javaPlaylist = this.activity.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the activity's playlist.
            if (javaPlaylist == null || javaPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.prepare();
                this.activity.audioService.setCallback(Audio77086.access$4600());
            } else if (this.activity.playlist.matchesPlaylist(javaPlaylist)) {
                this.activity.playlist = javaPlaylist;
                this.activity.audioService.prepare();
                this.activity.audioService.setCallback(Audio77086.access$4600());
                Audio77086.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(javaPlaylist);
                }
            }
            Audio77086.access$4600();
            // needsPlaylistRefresh defers access$7200 and access$7300 until the service is bound.
            if (this.activity.needsPlaylistRefresh) {
                Audio77086.access$7200(this.activity);
                Audio77086.access$7300(this.activity);
            }
        }
        Audio77086.access$6700(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService is not cleared here, so null checks on it still pass after a disconnect.
        this.activity.serviceConnected = false;
    }
}
