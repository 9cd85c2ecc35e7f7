package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class AudioServiceConnection11 implements ServiceConnection
{	
	// ===========================================================
    // Fields
    // ===========================================================
	
	final Audio77190 audio;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
		
	AudioServiceConnection11(Audio77190 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) 
    {
		// The binder must be a ServiceBinder whose service is an AudioService. Any other binder
		// throws ClassCastException here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService(); 
		
	    audio.bound = true;
	    
	    // Keep the seek bar moving
	    audio.updateSeekBar();

	    audio.updateShuffleIndicator(audio.getPlaylistMode());
	    audio.updateRepeatIndicator(audio.getRepeatMode());
    
		// A service left paused makes the time blink as soon as the activity connects.
		if (audio.audioService.getState() == PlaybackState.Paused)
		{
			audio.progressTicker.start();
		}
	    
	    // Without an activity playlist nothing is reconciled, and the service keeps its own.
	    if (audio.playlist != null && audio.audioService != null)
	    {
			// Adopt the service's playlist if it matches ours, otherwise hand ours to the service
		    Playlist listHost = audio.audioService.getPlaylist();	    
		    // A missing or empty service playlist is replaced by the activity's. A non-empty one
		    // that does not match is left as it is.
		    if (listHost == null || listHost.size() == 0)
		    {
	    		audio.audioService.setPlaylist(audio.playlist);
	    		audio.audioService.refresh();
		    	audio.audioService.setPlayOrder(audio.getPlaylistMode());
		    }
		    else if (audio.playlist.matches(listHost))
		    {
		    	// Playlists are the same
		    	audio.playlist = listHost;  
		    	  
	    	    audio.audioService.refresh();
	    	    audio.audioService.setPlayOrder(audio.getPlaylistMode());
	    	    audio.getPlaylistMode();
	    	    
	    	    // After adopting the service's playlist, the adapter is pointed at that same
	    	    // instance.
	    	    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
			    if (adapter != null)
			    {
			    	adapter.setPlaylist(listHost);
			    }	
		    }   
		    
		    audio.getPlaylistMode();
		    
	    	// A pending restore runs after reconciliation, so it applies to whichever playlist is
	    	// now in place.
	    	if (audio.pendingRestore)
		    {
	    		audio.restorePlaylistState(audio.playlist);	 	    	
		    	audio.updateList(audio.getListView());	    	
		    }
	    }
    	
    	// Runs on every connect, including when there is no playlist.
    	audio.resetCacheState();
    }

	// Called when the connection with the service disconnects unexpectedly
	@Override
	public void onServiceDisconnected(ComponentName className) 
	{
		// Only the flag is cleared. audioService still holds its last reference.
		audio.bound = false;
	}
}
