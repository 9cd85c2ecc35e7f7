package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Monitors the connection to the audio service.*/
final class StreamServiceConnection
  implements ServiceConnection {
    /**
     * Owning activity; every callback here reads and writes its fields directly.
     */
    final Audio77176 activity;
    
	StreamServiceConnection(Audio77176 activiy) {
		super();
		this.activity = activiy;
	}

	/**
	 * audioService is assigned before anything else below, since every later step goes through it.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {

    	// Binds the audio service
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.serviceBound = true;

    	// Refreshes the seekbar control
    	activity.updateSeekBar();

    	// Only the paused state triggers a play button refresh here.
    	if (activity.audioService.getState() == PlaybackState.Paused) {
    		activity.progressTicker.start();
    	}

    	// Checks if a playlist is available
    	
		if (activity.playlist != null && activity.audioService != null) {

			// Try to get the current playlist loaded in the service
			Playlist serviceList = activity.audioService.getPlaylist();

			// But then, if the remote service does not have any playlist
			if (serviceList == null || serviceList.size() == 0) {
				// Assigns the current playlist to the service
				activity.audioService.setPlaylist(activity.playlist);
				// Runs after setPlaylist, so the state update sees the list just handed over; a
				// service playlist with no tracks counts as none.
				activity.audioService.refresh();
				activity.audioService.setPlayOrder(activity.getPlaylistMode());

			} else {

				// If the service holds the same playlist, its instance
				// replaces ours; otherwise the service keeps its own

				if (activity.playlist.matches(serviceList)) {
					// The activity adopts the service's instance so both share one Playlist;
					// differing lists are left alone.
					activity.playlist = serviceList;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder(activity.getPlaylistMode());

					// Keeps the adapter in sync with the adopted playlist
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(serviceList);
				}
			}

			// Should we synchronize the cache?
			if (activity.pendingSync) {
				// Selection is restored before the cache sync starts.
				activity.syncPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
			}
		}

		// Runs on every connection, even when the activity has no playlist.
		activity.resetCacheState();
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioService keeps its last reference; only the flag records the loss.
		activity.serviceBound = false;
	}
}
