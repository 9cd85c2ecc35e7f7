/*
 * Applies the Audio77182 playlist manager's results to the activity. A loaded or expanded
 * playlist, taken from the manager's static current playlist, replaces the activity's own,
 * inherits the previous repeat and play-order modes, and is synced and redrawn. It goes to the
 * audio service when that service had no playlist or one matching the old one. Not-loaded triggers
 * expansion, while expansion results and expanding errors hide the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77182PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio77182 activity;

	public Audio77182PlaylistManagerReceiver(Audio77182 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String actionString = intent.getAction();
		boolean updateService = false;
		if ("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionString))
		{
			// Evaluated before the swap, so matches sees the previous playlist.
			updateService = (activity.audioService != null) &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			// Captured before the swap and reapplied so the new playlist keeps the current modes.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist playlistLoaded = Audio77182_PlaylistManager.getCurrentPlaylist();
			// On a null result nothing in this branch changes.
			if (playlistLoaded != null)
			{
				activity.playlist = playlistLoaded;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the loaded branch saves the playlist.
				activity.savePlaylist();

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused playlist restarts blinking, matching how the Paused state is shown by
				// the audio-service receiver.
				if (activity.audioService != null && activity.isPlaylistPlaying() &&
						activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.startBlinking();
				}
			}
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionString))
		{
			activity.expandPlaylist();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionString))
		{
			updateService = (activity.audioService != null) &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

			final RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist playlistExpanded = Audio77182_PlaylistManager.getCurrentPlaylist();
			if (playlistExpanded != null)
			{
				activity.playlist = playlistExpanded;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Hidden whether or not a playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionString))
		{
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.ERROR".equals(actionString))
		{
			final String statusString =
					intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// STATUS must name a PlaylistStatus constant or valueOf throws; statuses other
				// than ERROR_EXPANDING are ignored.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
