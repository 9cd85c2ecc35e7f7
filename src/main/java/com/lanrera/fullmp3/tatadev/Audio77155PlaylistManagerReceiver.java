/*
 * Applies Audio77155 playlist manager results to the activity. A LOADED broadcast swaps in the
 * manager's current playlist, and a NOT_LOADED one asks the activity to expand a playlist. The
 * EXPANDED or ERROR_EXPANDING reply that follows ends the expand progress. The swap copies the
 * activity's repeat and play-order settings onto the new playlist, redraws the list and mode
 * indicators, and pushes the playlist to the bound service when the service was using the old one.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77155PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77155 activity;

	public Audio77155PlaylistManagerReceiver(Audio77155 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Evaluated before activity.playlist is replaced, because matches must compare against
			// the old playlist; true when the service has no playlist or the same one, false when
			// no service is bound.
			boolean serviceHasOurPlaylist = (activity.audioService != null) && 
				(activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes are read before the swap and then reapplied, so the loaded playlist keeps
			// the activity's current repeat and order settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77155_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist and views untouched.
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				Audio77155.syncServicePlaylist(activity, activity.playlist);
				Audio77155.showPlaylist(activity, activity.getListView());
				Audio77155.updateModeIndicators(activity);
				
				// Save the playlist that was just loaded
				activity.savePlaylist();

				// If the service was playing the same playlist, force a sync
				if (serviceHasOurPlaylist)
				{
					// Calling setPlaylist and then refresh makes the service take the new object
					// in place of the old one.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				// Update the buttons to match the possibly-new playlist
				activity.refreshSeekBar();
				// If the service is paused on this playlist, the time display starts blinking
				// again.
				if (activity.audioService != null && 
				    activity.isServicePlayingPlaylist() &&
				    activity.audioService.getState() == PlaybackState.Paused)
				{
					Audio77155.startTimeBlink(activity);
				}
			}
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean serviceHasOurPlaylist = (activity.audioService != null) && 
				(activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio77155_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// Unlike the loaded branch, this branch does not save the expanded playlist.
				Audio77155.syncServicePlaylist(activity, activity.playlist);
				Audio77155.showPlaylist(activity, activity.getListView());
				Audio77155.updateModeIndicators(activity);
				
				// If the service was playing the same playlist, force a sync
				if (serviceHasOurPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The progress is hidden whether or not a playlist was available.
			activity.hideExpandProgress();
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
			if (stateString != null)
			{
				// valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING has
				// any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(stateString);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideExpandProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}
}
