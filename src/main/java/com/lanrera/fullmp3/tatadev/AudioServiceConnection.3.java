/*
 * Connects the bound playback service to Audio77091 and reconciles the service's playlist with the
 * screen's. onServiceConnected stores the service and sets audioServiceBound. It then either hands
 * the screen's playlist to a service with none, or, when both lists match, adopts the service's
 * list and gives it to the PlaylistAdapter; lists that differ are left alone.
 * onServiceDisconnected only clears the bound flag and leaves audioService set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio77091 audio;

    AudioServiceConnection(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.audioServiceBound = true;
        this.audio.updatePlaybackControls();
        Audio77091.access$3900();
        // access$6400 runs only when the service reports PlaybackState.Paused.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio77091.access$6400(this.audio);
        }
        // With no playlist on the screen, only access$6700 runs and the syncing below is skipped.
        if (this.audio.playlist == null || this.audio.audioService == null) {
            Audio77091.access$6700(this.audio);
            return;
        }
        Playlist playlist = this.audio.audioService.getPlaylist();
        // A null or empty service playlist is filled from the screen, so the screen's list wins.
        if (playlist == null || playlist.size() == 0) {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.syncPlaylist();
            AudioService audioService = this.audio.audioService;
            audioService.updateState(Audio77091.access$4600());
        } else if (this.audio.playlist.matches(playlist)) {
            // When the lists match, the screen takes the service's instance, so both refer to one
            // object from here on.
            this.audio.playlist = playlist;
            this.audio.audioService.syncPlaylist();
            AudioService audioService2 = this.audio.audioService;
            audioService2.updateState(Audio77091.access$4600());
            Audio77091.access$4600();
            PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        Audio77091.access$4600();
        // The two pendingStart steps run before the final access$6700, which runs on both return
        // paths.
        if (this.audio.pendingStart) {
            Audio77091.access$7200(this.audio);
            Audio77091.access$7300(this.audio);
        }
        Audio77091.access$6700(this.audio);
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        this.audio.audioServiceBound = false;
    }
}
