/*
 * Links the legacy activity to the playback service and reconciles their playlists once bound. On
 * connect it stores the service and updates the seek bar. It then either gives an empty service
 * the activity's playlist or, if the service playlist matches, adopts the service copy in both the
 * activity and the list adapter. A pending sync flag triggers a sync and list refresh, and a cache
 * refresh starts last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyPlaybackServiceConnection implements ServiceConnection
{
	final Audio77099 activity;
	
	LegacyPlaybackServiceConnection( final Audio77099 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder iBinder )
	{
		activity.audioService = (AudioService) ( (ServiceBinder) iBinder ).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlaybackState.Paused ) {
			activity.updateSeekBar();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist playlist = activity.audioService.getPlaylist();
			// An empty service receives the activity's playlist. A matching non-empty service
			// playlist replaces the activity's copy.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.refresh();
				activity.audioService.setPlayOrder( activity.getPlaylistMode() );
			}
			else {
				if (activity.playlist.matches( playlist )) {
					activity.playlist = playlist;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder( activity.getPlaylistMode() );
					// The adapter is cast to PlaylistAdapter and repointed, so the list shows the
					// same playlist object the service now uses.
					final PlaylistAdapter playlistAdapter = ( PlaylistAdapter )activity.getListAdapter();
					if ( playlistAdapter != null ) {
						playlistAdapter.setPlaylist( playlist );
					}
				}
			}
			// The sync sits inside the playlist guard, so it runs only when the activity has a
			// playlist.
			if (activity.needsPlaylistSync) {
				activity.syncServicePlaylist();
				activity.refreshListAdapter( activity.getListView() );
			}
		}
		
		// Runs whether or not the activity has a playlist, after audioService is stored.
		activity.startCacheRefresh();
	}
	
	@Override
	public final void onServiceDisconnected( final ComponentName name )
	{
		activity.serviceBound = false;
	}
}
