package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service and refreshes the controls, then reconciles the activity's playlist
 * with the one the service holds.
 */
final class PlaylistServiceConnectionAlt implements ServiceConnection
{
    final Audio77125                activity;
    
    PlaylistServiceConnectionAlt(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
    	// Bound to the audio service: cast the IBinder to get the service instance
    	activity.audioService = (AudioService)((ServiceBinder)service).getService();
    	activity.serviceBound = true;
    	
    	activity.refreshSeekBar();
    	activity.updateControls();
    	
    	// The paused state is restored before the playlist is reconciled.
    	if (activity.audioService.getState() == PlaybackState.Paused)
    		activity.progressTimer.start();
    	
    	if (activity.playlist != null && activity.audioService != null)
    	{
    		Playlist playlist = activity.audioService.getPlaylist();
    		
    		// A service with no playlist, or an empty one, takes the activity's playlist.
    		// Otherwise the service's list replaces the activity's only when matches holds; when
    		// they differ, neither list is touched.
    		if (playlist != null && playlist.size() != 0)
    		{
    			if (activity.playlist.matches(playlist))
    			{
    				// Adopting the service's instance makes the activity, the service and the
    				// adapter share one list object.
    				activity.playlist = playlist;
    				activity.audioService.refresh();
		            activity.audioService.setPlayOrder(activity.getPlaylistMode());
		            activity.getPlaylistMode();
		            
		            PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
		            
		            if (adapter != null)
		                adapter.setPlaylist(playlist);
    			}
    		}
    		else
    		{
    			activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
	            activity.audioService.setPlayOrder(activity.getPlaylistMode());
    		}
    		
    		activity.getPlaylistMode();
    		
    		// Selection and position are restored only when needsPlaylistSync is set, and only
    		// after the service holds the playlist.
    		if (activity.needsPlaylistSync)
    		{
    			activity.syncServicePlaylist(activity.playlist);
    			activity.updateList(activity.getListView());
    		}
    	}
    	
    	// Runs whether or not the activity had a playlist.
    	activity.resetCacheState();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    	// Only the flag is cleared; audioService keeps its last reference.
    	activity.serviceBound = false;
    }
}
