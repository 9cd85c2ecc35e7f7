/*
 * Turns playlist manager broadcasts into updates of the activity. After a load or an expansion,
 * the manager's current playlist replaces the activity's, takes over the current repeat and
 * shuffle modes, is applied and shown, and is handed to the audio service if that service has no
 * playlist or is already on this one. A failed load starts an expansion, and expansion completion
 * or an ERROR_EXPANDING status hides the refreshing display. Only the load path saves the playlist
 * and touches the seek bar and progress indicator.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77169PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77169 activity;

	public Audio77169PlaylistManagerReceiver(Audio77169 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String status, action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Starts true and is cleared when there is no service, or when the service holds a
			// different, non-null playlist. It must be decided before activity.playlist is
			// replaced, since the match is made against the old list.
			boolean newAudioServicePlaylist = true;
			if (activity.audioService == null)
			{
				newAudioServicePlaylist = false;
			}
			else
			{
				Playlist servicePlaylist = activity.audioService.getPlaylist();

				if (servicePlaylist != null && !servicePlaylist.matches(activity.playlist))
					newAudioServicePlaylist = false;
			}
			// Captured before the swap so the manager's playlist keeps the modes the user had set.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist managerPlaylist = Audio77169_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager skips every update below.
			if (managerPlaylist != null)
			{
				activity.playlist = managerPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.applyPlaylist(activity.playlist);
				activity.updateList(activity.getListView());

				activity.updateModeIndicators();

				activity.savePlaylist();

				// A true flag means audioService was non-null when checked, so the service
				// receives the new playlist and is refreshed.
				if (newAudioServicePlaylist == true)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// The indicator starts only when the service exists, is on this playlist and is
				// paused.
				if (activity.audioService != null)
				{
					if (activity.isServicePlayingPlaylist())
					{
						PlaybackState playbackState = activity.audioService.getState();
						if (playbackState == PlaybackState.Paused)
						{
							if (activity.progressIndicator != null)
								activity.progressIndicator.start();
						}
					}
				}
			}
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean newAudioServicePlaylist = true;

			if (activity.audioService == null)
			{
				newAudioServicePlaylist = false;
			}
			else
			{
				Playlist servicePlaylist = activity.audioService.getPlaylist();

				if (servicePlaylist != null && !servicePlaylist.matches(activity.playlist))
					newAudioServicePlaylist = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist managerPlaylist = Audio77169_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null)
			{
				activity.playlist = managerPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.applyPlaylist(activity.playlist);
				activity.updateList(activity.getListView());

				activity.updateModeIndicators();

				if (newAudioServicePlaylist == true)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

			}

			// Reached for every expansion broadcast, even when no playlist was returned.
			activity.hideRefreshing();
		}
		else if (!"com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// PLAYLIST_SAVED is excluded by the test above, so only ERROR lands here. The status
			// must be an exact PlaylistStatus name for valueOf, and only ERROR_EXPANDING acts.
			status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

			if (status != null)
			{
				PlaylistStatus vstatus = PlaylistStatus.valueOf(PlaylistStatus.class, status);
				switch (vstatus)
				{
				default:
					break;

				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				}

			}

		}

	}
}
