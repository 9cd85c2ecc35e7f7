package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs the Audio77188 playlist with the bound player service.
 */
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
        // The service must be assigned first because every later step reads it.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio77188.refreshPlaybackUi();
        if(activity.audioService.getPlaybackState() == PlaybackState.Paused)
        {
            Audio77188.onPlaybackPaused(activity);
        }
        
        // A non-empty, differing playlist from the service replaces the activity's. A null or
        // empty one is replaced by the activity's.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist newPlaylist = activity.audioService.getPlaylist();
            
            if(newPlaylist != null && newPlaylist.size() != 0)
            {
            	// Equal playlists leave everything unchanged.
            	if(activity.playlist.differsFrom(newPlaylist))
	            {
            		activity.playlist = newPlaylist;
            		activity.audioService.apply();
            		activity.audioService.setPlaybackMode(Audio77188.getPlaybackMode());
            		Audio77188.getPlaybackMode();
            		
            		// A null adapter means only the activity field is updated.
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
            	activity.audioService.setPlaybackMode(Audio77188.getPlaybackMode());
            }
            
    		Audio77188.getPlaybackMode();
    		
            if(activity.needsPlaylistSync)
            {
            	Audio77188.syncPlaylistState(activity);
	            Audio77188.restorePlaylistPosition(activity);
            }
        }
        
 		// This runs on every connect, even when the activity has no playlist.
 		Audio77188.onServiceReady(activity);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared. The service reference keeps its last value.
        activity.serviceBound = false;
    }
}
