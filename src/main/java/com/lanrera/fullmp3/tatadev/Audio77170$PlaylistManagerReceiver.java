package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity: load, expand, or expansion error.
 */
public class Audio77170$PlaylistManagerReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
		{
			boolean flag;
			// Evaluated before activity.playlist is replaced. True when the service exists and
			// either has no playlist or already holds the old local one, so the new playlist is
			// pushed to it afterwards.
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				flag = false;
			else
				flag = true;
			// The stored modes are read before the swap and override the modes the loaded playlist
			// carries.
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlaylistMode();
			Playlist playlist = Audio77170_PlaylistManager.getCurrentPlaylist();
			if(playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				Audio77170.mergePlaylist(activity, activity.playlist);
				Audio77170.refreshList(activity, activity.getListView());
				Audio77170.updateModeIndicators(activity);
				// The loaded playlist is saved again at once. The expanded branch doesn't do this,
				// because expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				if(flag)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77170.shouldRefreshOnPlay();
				activity.updateSeekBar();
				Audio77170.shouldRefreshOnSeek();
				if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
					Audio77170.startProgressBlink(activity);
				Audio77170.shouldHandleCacheEvents();
			}
		} else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
			activity.expandPlaylist();
		else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
		{
			boolean flag1;
			if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				flag1 = false;
			else
				flag1 = true;
			RepeatMode repeatmode1 = activity.getRepeatMode();
			PlayOrder playorder1 = activity.getPlaylistMode();
			Playlist playlist1 = Audio77170_PlaylistManager.getCurrentPlaylist();
			if(playlist1 != null)
			{
				activity.playlist = playlist1;
				activity.playlist.setRepeatMode(repeatmode1);
				activity.playlist.setPlayOrder(playorder1);
				Audio77170.mergePlaylist(activity, activity.playlist);
				Audio77170.refreshList(activity, activity.getListView());
				Audio77170.updateModeIndicators(activity);
				if(flag1)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio77170.shouldHandleCacheEvents();
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)) {
			
        }
		else
		if("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.ERROR".equals(s))
		{
			String s1 = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			PlaylistStatus playliststatus = null;
			if(s1 != null)
			{
				try
				{
					playliststatus = PlaylistStatus.valueOf(s1);
				}
				catch(IllegalArgumentException illegalargumentexception)
				{
					playliststatus = null;
				}
			}
			if(playliststatus != null)
			{
				// Only ERROR_EXPANDING is handled; other statuses leave the screen as it is.
				switch(playliststatus)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}

	final Audio77170 activity;

	public Audio77170$PlaylistManagerReceiver(Audio77170 audio77170)
	{
		super();
		activity = audio77170;
	}
}
