/*
 * Applies playlist manager results to the Audio77086 screen: on a load or an expansion it takes
 * the manager's current playlist and carries over the activity's repeat and shuffle modes. It then
 * pushes the playlist to the audio service and refreshes the list and indicators. A loaded
 * playlist is also saved and the seek bar updated. A not-loaded result asks the activity to expand
 * the playlist, and an expanded result or an ERROR_EXPANDING status hides the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77086PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio77086 activity;

	public Audio77086PlaylistManagerReceiver(Audio77086 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Only hand the new playlist to the service if it was playing this activity's playlist
			boolean updateService = true;
			// This is checked against the activity's old playlist, before the playlist is replaced
			// below. With no service the result is false; a service with no playlist gives true; a
			// service holding a non-matching playlist gives false. When the result is true,
			// audioService is non-null.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			// Both modes are read before the playlist field is reassigned, then applied to the
			// loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loaded = Audio77086_PlaylistManager.getCurrentPlaylist();
			// A null result from the manager leaves the activity's playlist and views untouched.
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.applyPlaylistToService(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.refreshIndicators();
				activity.savePlaylist();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// The progress timer is stopped only when the service is bound, this playlist is
				// playing and playback is paused.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.stopProgressTimer();
				}
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		} else if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean updateService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist expanded = Audio77086_PlaylistManager.getCurrentPlaylist();
			if (expanded != null)
			{
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.applyPlaylistToService(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.refreshIndicators();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// This runs even when no expanded playlist came back, so the progress display is
			// hidden either way.
			activity.hideRefreshProgress();
		} else if (!"com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only the ERROR action reaches here; PLAYLIST_SAVED gets no handling.
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws if the extra names no PlaylistStatus constant; only
				// ERROR_EXPANDING changes the view.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
				default:
					break;

				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
