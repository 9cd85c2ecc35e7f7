/*
 * Links the activity to the playback service and reconciles their playlists once bound. On connect
 * it stores the service, refreshes the activity state and updates the seek bar if playback is
 * paused. It then either hands an empty service the activity's playlist or adopts a matching
 * service playlist, reloading the service and restoring the current index either way. A set
 * needsPlaylistSync flag updates the whole list view and its entries, and a cache refresh starts
 * last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection19 implements ServiceConnection
{
	final Audio77097 activity;
	
	PlaybackServiceConnection19( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder iBinder )
	{
		activity.audioService = (AudioService) ( (ServiceBinder) iBinder ).getService();
		activity.serviceBound = true;
		
		activity.refreshState();
		
		// Only a paused player gets this one-off seek-bar update on connect.
		if (activity.audioService.getPlayerState() == PlayerState.Paused ) {
			activity.updateSeekBar();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist playlist = activity.audioService.getPlaylist();
			// An empty service receives the activity's playlist. A non-empty service playlist that
			// matches replaces the activity's and the adapter's copy; otherwise nothing changes.
			if (playlist == null || playlist.getSize() == 0) {
				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.reload();
				activity.audioService.setCurrentIndex( activity.getCurrentIndex() );
			}
			else {
				if (activity.playlist.matches( playlist )) {
					activity.playlist = playlist;
					activity.audioService.reload();
					activity.audioService.setCurrentIndex( activity.getCurrentIndex() );
					final PlaylistAdapter playlistAdapter = ( PlaylistAdapter )activity.getListAdapter();
					if ( playlistAdapter != null ) {
						playlistAdapter.updatePlaylist( playlist );
					}
				}
			}
			// The list updates sit inside the playlist guard, so they need both the flag and an
			// activity playlist.
			if (activity.needsPlaylistSync) {
				activity.updateListViewAll();
				activity.updateListViewEntries();
			}
		}
		
		// Runs after audioService is stored, so a refresh task started here sees the bound
		// service; it runs even without a playlist.
		activity.startCacheRefresh();
	}
	
	@Override
	public final void onServiceDisconnected( final ComponentName arg0 )
	{
		activity.serviceBound = false;
	}
}
