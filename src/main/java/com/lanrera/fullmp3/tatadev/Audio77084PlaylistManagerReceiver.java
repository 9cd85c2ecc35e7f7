/*
 * Handles playlist-manager broadcasts for an Audio77084 screen. A loaded or expanded playlist
 * replaces the screen's playlist and takes over the screen's repeat mode and play order. It is
 * then pushed to the audio service, and the list plus the shuffle and repeat icons are redrawn;
 * only a loaded playlist is saved. A failed load triggers an expansion, and that expansion's
 * result or error broadcast ends the busy display.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77084PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio77084 activity;

    public Audio77084PlaylistManagerReceiver(Audio77084 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the swap, against the old playlist: true when the service is bound
            // and holds no playlist or a matching one. It compares playlists only, not whether the
            // service is actually playing.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Read before the swap and written back so the new playlist takes the screen's current
            // settings.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getPlaylistMode();
            // A null current playlist skips the whole update; nothing is pushed, redrawn or saved.
            Playlist playlist = Audio77084_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                // Update the audio service playlist with the new playlist.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Saving happens only here, not after an expansion.
                activity.savePlaylist();
                // If we were playing before,
                // keep playing the newly loaded playlist.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // A paused service playing this playlist restarts the time blinking that marks the
                // paused state.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so expand a new one.
            activity.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a loaded playlist, taken before the swap.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getPlaylistMode();
            Playlist playlist = Audio77084_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                // Update the audio service playlist with the new playlist.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // If we were playing before,
                // keep playing the newly expanded playlist.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so the busy display always clears after an
            // expansion.
            activity.hideBusy();
        } else if (!"com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.ERROR".equals(action)) {
            // There was a problem loading, saving or expanding the playlist.
            String statusName =
                    intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            // An ERROR without STATUS is ignored; valueOf throws on a name that PlaylistStatus
            // lacks.
            if (statusName != null) {
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Only a failed expansion clears the busy display; other failures leave it
                        // as it is.
                        activity.hideBusy();
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
