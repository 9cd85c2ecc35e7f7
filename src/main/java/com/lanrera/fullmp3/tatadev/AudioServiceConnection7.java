package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioService and brings the activity's playlist and the service's playlist into line.
 */
final class AudioServiceConnection7 implements ServiceConnection {

    final Audio77168 audio;

    AudioServiceConnection7(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService. Any other binder throws
        // ClassCastException here.
        audio.audioService = (AudioService)(((ServiceBinder)service).getService());

        audio.serviceBound = true;

        audio.updateSeekBar();

        Audio77168.refreshPlaybackUi();

        // Only the Paused state restores the paused controls. Other states keep what
        // refreshPlaybackUi set.
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio77168.restorePausedUi(audio);
        }

        if (audio.playlist != null) {
            if (audio.audioService != null) {
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // A null service playlist and an empty one are handled the same way: ours is
                // pushed to the service.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    // The service has no playlist yet: hand it ours.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.notifyPlaylistChanged();
                    audio.audioService.setCurrentTrack(Audio77168.getSavedPosition());
                } else {
                    // The service already has a playlist; take it over if it matches ours.
                    if (audio.playlist.matches(svcPlaylist)) {
                        // When the two lists match, the service's playlist is adopted and replaces
                        // the activity's own. A non-matching one leaves both sides unchanged.
                        audio.playlist = svcPlaylist;
                        audio.audioService.notifyPlaylistChanged();
                        audio.audioService.setCurrentTrack(Audio77168.getSavedPosition());
                        Audio77168.getSavedPosition();

                        // Update our ListView if it exists already.
                        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                        // The adapter is null until the list has been set up, so it is only
                        // updated when it exists.
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }

                Audio77168.getSavedPosition();

                // Repeat and shuffle modes are restored only when pendingAutoPlay is set.
                if (audio.pendingAutoPlay) {
                    Audio77168.restoreRepeatMode(audio);
                    Audio77168.restoreShuffleMode(audio);
                }

            }
        }

        // Runs last, after the playlist sync, even when there is no playlist.
        Audio77168.onServiceBound(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last value.
        audio.serviceBound = false;
    }

}
