/*
 * Applies Audio77106 playlist-manager broadcasts to its activity. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes Audio77106_PlaylistManager.getPlaylist(), gives it the activity's
 * repeat mode and play order, and installs it as activity.playlist. It then syncs the list,
 * rebinds the list adapter and updates the indicators, and hands the list to the audio service if
 * that service had no list or the same one. The loaded path also saves the list, refreshes the
 * seek bar and may start the fade. PLAYLIST_NOT_LOADED asks for expansion, ERROR_EXPANDING hides
 * the progress display, and PLAYLIST_SAVED does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77106PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio77106 activity;

    public Audio77106PlaylistManagerReceiver(Audio77106 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so matches() compares against the
            // previous list. A null service gives false, which also guards the audioService calls
            // below, and a service with a null playlist gives true. For example, a service on an
            // unrelated list is non-null and does not match, so the result is false and the
            // service keeps its own list.
            boolean playingThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Taken from the activity before the swap and set onto the new list, so the current
            // modes survive the reload.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio77106_PlaylistManager.getPlaylist();
            // When the manager returns null, this branch changes nothing.
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Hand the new playlist to the audio service
                activity.syncServicePlaylist(activity.playlist);

                // Update page with list contents
                activity.bindListAdapter(activity.getListView());

                // Update shuffle and repeat indicators
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Save the loaded playlist
                activity.savePlaylist();

                // Runs only when the flag allows it, so a service playing a different list is not
                // switched over.
                if (playingThisPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshSeekBar();

                // Start blinking text if necessary
                if (activity.audioService != null && activity.isPlayingThisPlaylist())
                {
                    // The fade starts only when the service exists, this playlist is the one
                    // playing and the state is Paused; a null fadeAnimator is skipped.
                    PlaybackState currentState = activity.audioService.getState();
                    if (currentState == PlaybackState.Paused)
                    {
                        if (activity.fadeAnimator != null)
                        {
                            activity.fadeAnimator.start();
                        }
                    }
                }
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved list...  expand the playlist
            activity.expandPlaylist();
        }

        // Check if a playlist has finished expanding
        else if ("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same rule as in the loaded branch, again evaluated before the swap.
            boolean playingThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio77106_PlaylistManager.getPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Hand the new playlist to the audio service
                activity.syncServicePlaylist(activity.playlist);

                // Update page with list contents
                activity.bindListAdapter(activity.getListView());

                // Update shuffle and repeat indicators
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playingThisPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Sits outside the null check, so the progress display hides even when getPlaylist()
            // returns null; this branch does not save the list.
            activity.hideProgress();
        }

        // Check if the playlist has been saved
        else if ("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once saved
        }

        // Check if an error was reported
        else if ("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing STATUS is ignored, and an unrecognised name makes valueOf throw
            // IllegalArgumentException; only ERROR_EXPANDING has any effect.
            String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
