/*
 * Connects Audio77186 to its AudioService and brings the two into line once bound. On connect it
 * stores the service, sets serviceBound, and refreshes the seek bar and playback UI. It then
 * handles a paused state, settles the playlist in one direction or the other and pushes the
 * playback mode. Last, it calls onServiceReady, whether or not a playlist was present. Disconnect
 * only clears serviceBound and leaves the audioService reference in place.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection14 implements ServiceConnection
{
    final Audio77186 activity;
    
    PlayerServiceConnection14(Audio77186 activity)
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
        Audio77186.refreshPlaybackUi();
        // Only a paused state triggers onPlaybackPaused; other states get nothing beyond the
        // refresh above.
        if(activity.audioService.getPlaybackState() == PlaybackState.Paused)
        {
            Audio77186.onPlaybackPaused(activity);
        }
        
        // The service's playlist is adopted when it is non-empty and matches the activity's. If
        // it is null or empty, the activity's playlist is pushed to the service instead.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist newPlaylist = activity.audioService.getPlaylist();
            
            if(newPlaylist != null && newPlaylist.size() != 0)
            {
            	// When the two playlists don't match, nothing changes and the activity keeps its own
            	// instance.
            	if(activity.playlist.matches(newPlaylist))
	            {
            		// From here the activity holds the object the service returned, and the
            		// adapter is pointed at that same object below.
            		activity.playlist = newPlaylist;
            		// In both branches apply() is called before the playback mode is set.
            		activity.audioService.apply();
            		activity.audioService.setPlaybackMode(Audio77186.getPlaybackMode());
            		Audio77186.getPlaybackMode();
            		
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
            	activity.audioService.apply();
            	activity.audioService.setPlaybackMode(Audio77186.getPlaybackMode());
            }
            
    		Audio77186.getPlaybackMode();
    		
            // Sync and position restore follow either branch, once the playlist is settled: state
            // is synced first, then the list position is restored.
            if(activity.needsPlaylistSync)
            {
            	Audio77186.syncPlaylistState(activity);
	            Audio77186.restorePlaylistPosition(activity);
            }
        }
        
 		// Called even when the activity had no playlist to reconcile.
 		Audio77186.onServiceReady(activity);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
