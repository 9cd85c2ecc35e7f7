/*
 * Applies playlist manager results to the Audio77109 screen. After a load or an expansion it
 * adopts the manager's current playlist and carries over the screen's repeat and play order. It
 * then syncs and redraws, and hands the playlist to the service when the service had none or a
 * matching one. A failed load starts an expansion, and both finished and failed expansions hide
 * the refresh indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77109PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77109 activity;

    public Audio77109PlaylistManagerReceiver(Audio77109 audioActivity) {
        super();
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, so matches compares against the
            // playlist the screen showed; a service holding an unrelated playlist keeps it.
            boolean updateService = false;
            if ((activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))))
                updateService = true;
            // Read before the swap so the new playlist inherits the screen's current repeat and
            // order settings.
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder order = activity.getPlaylistMode();
            Playlist playlist = Audio77109_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path saves; the expand path skips this step.
                activity.savePlaylist();
                // updateService can only be true when audioService was non-null at the check
                // above.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // After a load, a paused service playing this playlist restarts the blinking time
                // display.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is expanded instead.
            activity.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = false;
            if ((activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))))
                updateService = true;
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder order = activity.getPlaylistMode();
            Playlist playlist = Audio77109_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when the manager returns no playlist, so the indicator never stays up
            // after an expansion broadcast.
            activity.hideRefreshing();
        } else if (!"com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here, since PLAYLIST_SAVED fails the second test; a missing
            // status is ignored, and only ERROR_EXPANDING has an effect.
            String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (status != null)
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
        }
    }
}
