/*
 * Connects Audio77169 to its audio service and syncs state. On connect it stores the service,
 * marks it bound and refreshes the seek bar and mode indicators. It then settles which playlist
 * both sides use: the activity's own when the service has none, or the service's when the two
 * match. After that it applies the result to the list when pendingAutoPlay is set, and it always
 * ends with resetCacheState. On disconnect it only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {

    final Audio77169 audio;

    AudioServiceConnectionAlt(Audio77169 audio) {
        this.audio = audio;
    };

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException before any
        // flag is set.
        audio.audioService = (AudioService)(((ServiceBinder)service).getService());

        audio.serviceBound = true;

        audio.updateSeekBar();

        audio.updateModeIndicators();

        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressIndicator.start();
        }

        if (audio.playlist != null) {
            if (audio.audioService != null) {
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // A null or empty service playlist counts as none, so the activity pushes its own
                // list and its shuffle order to the service.
                if (svcPlaylist == null
                        || svcPlaylist.size() == 0) {
                    // The service has no playlist yet: hand it ours.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                } else {
                    // The service already has a playlist; take it over if it differs from ours.
                    if (audio.playlist.matches(svcPlaylist)) {
                        // This branch runs only when matches returns true. The activity then drops
                        // its own list for the service's instance, so both share one object. If
                        // matches is false, neither side changes.
                        audio.playlist = svcPlaylist;
                        audio.audioService.refresh();
                        audio.audioService.setPlayOrder(audio.getShuffleMode());
                        audio.getShuffleMode();

                        // Update our ListView if it exists already.
                        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }

                audio.getShuffleMode();
                // With pendingAutoPlay set, the now-settled playlist is applied and the list view
                // is refreshed.
                if (audio.pendingAutoPlay) {
                    audio.applyPlaylist(audio.playlist);
                    audio.updateList(audio.getListView());
                }

            }
        }

        // Runs on every connect, including when the activity has no playlist and the sync above
        // was skipped.
        audio.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds its last reference.
        audio.serviceBound = false;
    }

}
