/*
 * Applies playlist manager results to the Audio77090 owner: on a load or an expansion it takes the
 * manager's current playlist, gives it the owner's repeat and shuffle modes and syncs it to the
 * audio service. It also refreshes the list and indicators. A loaded playlist is also saved and
 * the seek bar refreshed, and a paused, playing playlist starts blinking. A not-loaded result
 * calls expandPlaylist, and an expansion or an ERROR_EXPANDING status hides the expanding
 * progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcast intents sent by the Playlist Manager.
 */
public class Audio77090PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Owner
     */
    final Audio77090 owner;

    public Audio77090PlaylistManagerReceiver(Audio77090 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This compares against the owner's old playlist, before the reassignment below. For
            // example, with no service it is false, a service with no playlist gives true, and a
            // service holding a non-matching playlist gives false.
            boolean samePlaylist = (owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().matches(owner.playlist));

            // The modes are read before the playlist field changes and are then copied onto the
            // loaded playlist.
            RepeatMode lastMode = owner.getRepeatMode();
            PlayOrder lastOrder = owner.getShuffleMode();

            Playlist lastPlaylist = Audio77090_PlaylistManager.getCurrentPlaylist();

            // A null playlist from the manager leaves the owner and its views unchanged.
            if (lastPlaylist != null) {
                owner.playlist = lastPlaylist;
                owner.playlist.setRepeatMode(lastMode);
                owner.playlist.setPlayOrder(lastOrder);

                // Make sure that the audio service has the correct playlist and track
                owner.syncServicePlaylist(owner.playlist);

                owner.updateListAdapter(owner.getListView());
                owner.updateIndicators();

                // Write playlist to storage
                owner.savePlaylist();

                // samePlaylist can only be true when audioService is non-null, so these calls need
                // no further check.
                if (samePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }

                owner.refreshSeekBar();

                // startBlinking runs only when the service is bound, this playlist is playing and
                // the state is Paused.
                if ((owner.audioService != null) && owner.isPlaylistPlaying() && (owner.audioService.getState() == PlaybackState.Paused)) {
                    owner.startBlinking();
                }
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // We need to kick off expander
            owner.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Bring UI into sync with new playlist
            boolean samePlaylist = (owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().matches(owner.playlist));

            RepeatMode lastMode = owner.getRepeatMode();
            PlayOrder lastOrder = owner.getShuffleMode();

            Playlist lastPlaylist = Audio77090_PlaylistManager.getCurrentPlaylist();
            if (lastPlaylist != null) {
                owner.playlist = lastPlaylist;
                owner.playlist.setRepeatMode(lastMode);
                owner.playlist.setPlayOrder(lastOrder);

                // Make sure that the audio service has the correct playlist and track
                owner.syncServicePlaylist(owner.playlist);

                owner.updateListAdapter(owner.getListView());
                owner.updateIndicators();

                if (samePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }
            }

            // The progress is hidden even when the manager returned no playlist.
            owner.hideExpandingProgress();
        } else if (!"com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch; PLAYLIST_SAVED gets no handling.
            String name = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

            if (name != null) {
                // valueOf throws for a name with no PlaylistStatus constant; only ERROR_EXPANDING
                // has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(name);

                switch (status) {
                case ERROR_EXPANDING:
                    owner.hideExpandingProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
