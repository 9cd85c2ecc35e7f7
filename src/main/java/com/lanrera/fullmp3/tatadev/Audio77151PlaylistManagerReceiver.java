package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for digesting intents fired from the Playlist Manager object.
 */
public class Audio77151PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77151 activity;
	
	/**
	 * Constructors.
	 */
	public Audio77151PlaylistManagerReceiver(final Audio77151 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// the playlist is now loaded into memory, so do any UI
			// updates necessary to reflect all playlist settings

            // did the AudioService reference this playlist? remember so we can sync
            boolean serviceReferencedPriorPlaylist = false;

            // Worked out before activity.playlist is replaced, because it compares against the old
            // playlist. A service with no playlist counts as referencing it.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
                    serviceReferencedPriorPlaylist = true;
                }
            }

            // Modes from preferences override whatever the loaded playlist carried.
            final RepeatMode playMode = activity.getRepeatMode();
        	final PlayOrder shuffleMode = activity.getPlaylistMode();
            
        	final Playlist newPlaylist = Audio77151_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                // assign the playlist to the activity
                activity.playlist = newPlaylist;

                // pick up play mode and shuffle setting
                activity.playlist.setRepeatMode(playMode);
                // Set before syncing, so the service receives a playlist with the current modes.
                activity.playlist.setPlayOrder(shuffleMode);

                // sync the service with the new playlist
                activity.syncServicePlaylist(activity.playlist);

                // re-initialize the playlist adapter itself
                activity.updateListAdapter(activity.getListView());

                // update repeat and shuffle modes
                activity.updateModeIndicators();

                // save the playlist
                activity.savePlaylist();

                // sync service state only if it referenced prior playlist
                if (serviceReferencedPriorPlaylist) {
                    // Only when the check above found the service on the old playlist or on none.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // update player
                activity.updateSeekBar();

                // blink the progress while paused
                if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    // A paused service on this playlist gets the blinking time right after the
                    // load.
                    activity.startProgressTicker();
                }
            }
		} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // no saved playlist, so expand it
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // did the AudioService reference this playlist? remember so we can sync
            boolean serviceReferencedPriorPlaylist = false;

            if (activity.audioService != null) {
                // Same check as for a load, made before the playlist is replaced.
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
                    serviceReferencedPriorPlaylist = true;
                }
            }

            final RepeatMode playMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getPlaylistMode();

            final Playlist newPlaylist = Audio77151_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                // assign the playlist to the activity
                activity.playlist = newPlaylist;

                // pick up play mode and shuffle setting
                activity.playlist.setRepeatMode(playMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // sync the service with the new playlist
                activity.syncServicePlaylist(activity.playlist);

                // re-initialize the playlist adapter itself
                activity.updateListAdapter(activity.getListView());

                // update repeat and shuffle modes
                activity.updateModeIndicators();

                // sync service state only if it referenced prior playlist
                if (serviceReferencedPriorPlaylist) {
                    // Unlike a load, no save follows, since the manager already saves after
                    // expanding.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // and hide progress
            activity.hideProgressAction();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// do nothing
		} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

            if (statusName != null) {
                // valueOf throws on an unknown status name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                // Only ERROR_EXPANDING hides the progress; other errors leave it showing.
                switch (status) {
                    case ERROR_EXPANDING:
                        // and hide progress
                        activity.hideProgressAction();
                        break;

                    default:
                        break;
                }
            }
		}
	}
}
