/*
 * Reacts to the activity's playlist-manager broadcasts. LOADED and EXPANDED both adopt the
 * manager's current playlist, apply the activity's repeat mode and play order to it, sync it, and
 * refresh the list and the mode indicators. If the service had no playlist, or one matching the
 * old list, they also hand the new list to the service. NOT_LOADED makes the activity expand a
 * playlist instead. Every EXPANDED, and an ERROR with status ERROR_EXPANDING, ends the refresh
 * progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist-manager results to the activity.
 */
public class Audio77177PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * The owning activity; its playlist, audioService and views are read and replaced here.
     */
    final Audio77177 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the list shown until now.
            boolean doPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // The modes are read before the swap, so the values the activity reports, not any
            // stored with the manager's list, end up on it.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // The manager is asked through a static call. A null result leaves the old playlist,
            // the service and every view untouched.
            Playlist currentPlaylist = Audio77177_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
            {
                // The manager's list is adopted, and the stored repeat and order are applied to it
                // before it is synced with the service.
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path saves again and restarts blinking when the service is paused.
                activity.savePlaylist();
                // doPlay is true only with a non-null audioService, which makes the dereference
                // below valid.
                if(doPlay)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // Blinking restarts only when the service is paused on this playlist, restoring
                // the paused look after a reload.
                if(activity.loadingIndicator != null && activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.loadingIndicator.start();
            }
        } else
        if("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same test as for a load, again made against the playlist shown before this result.
            boolean doPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio77177_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
            {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Without a matching service list, the service keeps playing its own playlist
                // unchanged.
                if(doPlay)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager has no playlist.
            activity.hideRefreshProgress();
        } else
        if(!"com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing STATUS extra means the error is ignored.
            String statusText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if(statusText != null)
            {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status)
                {
                // Only an expansion error clears progress, since expansion is the step that shows
                // it.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The owner passed here is the only object the receiver updates.
     */
    public Audio77177PlaylistManagerReceiver(Audio77177 owner)
    {
        super();
        activity = owner;
    }
}
