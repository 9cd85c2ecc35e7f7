/*
 * Takes the playlist manager's results back to the track-list screen. A loaded or expanded
 * playlist is read from the manager's static current playlist, given the stored repeat mode and
 * play order, installed in the activity and the service and shown; a failed load starts an
 * expansion, and an expansion error stops the refresh spinner.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver 
{
	public PlaylistManagerReceiver(Audio77147 owner) 
	{
		activity = owner;
	}

	final Audio77147 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		boolean updatePlaylist = false;
    	RepeatMode repeatMode = null;
    	PlayOrder playlistMode = null;
    	Playlist newPlaylist = null;

    	if ("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Decided before the listed playlist is replaced: the service takes the new playlist
			// only if it had none or was playing a match of the old listed one.
			updatePlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			newPlaylist = Audio77147_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen unchanged.
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// Only the loaded path saves the playlist back and refreshes the seek bar,
				// restarting the blink timer if the service is paused on this playlist.
				activity.savePlaylistState();
		    	if (updatePlaylist)
		    	{
		    		activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.refresh();
		    	}
				activity.refreshSeekBar();
				if (activity.audioService != null && activity.isPlaybackActive())
				{
					if (activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.actionHandler != null)
						{
							activity.actionHandler.start();
						}
					}
				}
			}
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
    		// Nothing was loaded, so the playlist is rebuilt by expansion, which also shows the
    		// refresh spinner.
    		activity.expandPlaylist();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			updatePlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			newPlaylist = Audio77147_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
		    	if (updatePlaylist)
		    	{
		    		activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.refresh();
		    	}
			}
			// Hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			//Do nothing
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.ERROR".equals(action))
		{
        	String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
        	if (status != null)
        	{
        		// valueOf throws on a status name PlaylistStatus does not define; only
        		// ERROR_EXPANDING has any effect.
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        		switch (playlistStatus)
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
