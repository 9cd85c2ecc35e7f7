/*
 * Connects Audio77188 to its AudioService and brings the two into line once bound. On connect it
 * stores the service, sets serviceBound, and refreshes the seek bar and the shuffle and repeat
 * indicators. It starts the progress updater if playback is paused, settles the playlist in one
 * direction or the other and sets the play order. Last, it resets cache state. Disconnect only
 * clears serviceBound, and audioService still refers to the old service.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlayerServiceConnection implements ServiceConnection
{
    final Audio77188 activity;
    
    SecondaryPlayerServiceConnection(Audio77188 activity)
    {
        this.activity = activity;    
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioService; otherwise the casts throw
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Only a paused service starts the progress updater here.
        if(activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.progressUpdater.start();
        }
        
        // A non-empty playlist from the service that matches the activity's replaces it. A null
        // or empty one is replaced by the activity's.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist newPlaylist = activity.audioService.getPlaylist();
            
            if(newPlaylist != null && newPlaylist.size() != 0)
            {
            	// A playlist that does not match leaves everything unchanged.
            	if(activity.playlist.matches(newPlaylist))
	            {
            		// From here the activity and its adapter both hold the playlist object the
            		// service returned.
            		activity.playlist = newPlaylist;
            		// In both branches refresh() comes before setPlayOrder.
            		activity.audioService.refresh();
            		activity.audioService.setPlayOrder(activity.getPlaylistMode());
            		activity.getPlaylistMode();
            		
            		PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            		if(adapter != null)
            		{
            			adapter.setPlaylist(newPlaylist);
            		}
	            }
            }
            else
            {
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.refresh();
            	activity.audioService.setPlayOrder(activity.getPlaylistMode());
            }
            
    		activity.getPlaylistMode();
    		
            // Runs after either branch when needsPlaylistSync is set, using whichever playlist the
            // activity now holds, then updates the list adapter.
            if(activity.needsPlaylistSync)
            {
            	activity.syncServicePlaylist(activity.playlist);
	            activity.updateListAdapter(activity.getListView());
            }
        }
        
 		// Cache state is reset even when the activity had no playlist to reconcile.
 		activity.resetCacheState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
