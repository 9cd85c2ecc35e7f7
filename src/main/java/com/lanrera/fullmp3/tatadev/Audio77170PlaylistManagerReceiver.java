/*
 * Applies playlist manager broadcasts to the activity through its fields and static helpers. A
 * loaded or expanded playlist replaces the activity's own and inherits the current repeat mode and
 * play order. It is then merged, listed and shown in the mode indicators, and goes to the audio
 * service when the service has no playlist or is already on this one. A failed load triggers an
 * expansion, and both an expansion and an ERROR_EXPANDING status end the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77170PlaylistManagerReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean updateService;
			// Because && binds tighter than ||, the service is updated only when it exists and has
			// either no playlist or one matching the activity's current, pre-swap playlist.
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				updateService = false;
			else
				updateService = true;
			// Read before the swap so the new playlist keeps the modes already in effect.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77170_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity and the service unchanged.
			if(loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio77170.mergePlaylist(activity, activity.playlist);
				Audio77170.refreshList(activity, activity.getListView());
				Audio77170.updateModeIndicators(activity);
				// Only the load path saves the playlist; the expansion path below does not.
				activity.savePlaylist();
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77170.shouldRefreshOnPlay();
				activity.updateSeekBar();
				Audio77170.shouldRefreshOnSeek();
				// Starts the blinking progress only when the service is on this playlist and
				// paused.
				if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
					Audio77170.startProgressBlink(activity);
				Audio77170.shouldHandleCacheEvents();
			}
		} else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean updateService;
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				updateService = false;
			else
				updateService = true;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77170_PlaylistManager.getCurrentPlaylist();
			if(loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio77170.mergePlaylist(activity, activity.playlist);
				Audio77170.refreshList(activity, activity.getListView());
				Audio77170.updateModeIndicators(activity);
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77170.shouldHandleCacheEvents();
			}
			// Hides the refresh progress after every expansion broadcast, whether or not a
			// playlist came back.
			activity.hideRefreshProgress();
		} else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
        }
		else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			PlaylistStatus playlistStatus = null;
			// An unknown status name is caught and treated as absent, so the switch runs only for
			// a recognised status. Statuses other than ERROR_EXPANDING have no case and do
			// nothing.
			if(status != null)
			{
				try
				{
					playlistStatus = PlaylistStatus.valueOf(status);
				}
				catch(IllegalArgumentException e)
				{
					playlistStatus = null;
				}
			}
			if(playlistStatus != null)
			{
				switch(playlistStatus)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}

	final Audio77170 activity;

	public Audio77170PlaylistManagerReceiver(Audio77170 activity)
	{
		super();
		this.activity = activity;
	}
}
