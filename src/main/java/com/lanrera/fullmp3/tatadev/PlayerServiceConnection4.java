/*
 * Hooks the owning Audio77130 to its playback service on bind. It stores the service, updates the
 * seek bar and playback state, and resumes handling when the service is paused. It then reconciles
 * playlists: a non-empty service playlist from the same source replaces the activity's copy, while
 * an empty or missing one receives the activity's playlist. A pending list refresh is applied
 * last. Disconnecting only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio77130 audio;

    PlayerServiceConnection4(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio77130.syncPlaybackState();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio77130.resumeIfPaused(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist from a different source is left alone, and the
                // activity's playlist is not sent to the service.
                if (audio.playlist.hasSameSource(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setListOffset(Audio77130.getListOffset());
                    Audio77130.getListOffset();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setListOffset(Audio77130.getListOffset());
            }
            Audio77130.getListOffset();
            // List state and the track-info dialog are restored only after the playlists have been
            // reconciled.
            if (audio.listNeedsRefresh) {
                Audio77130.restoreListState(audio);
                Audio77130.restoreTrackInfoDialog(audio);
            }
        }
        Audio77130.onBindComplete(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
