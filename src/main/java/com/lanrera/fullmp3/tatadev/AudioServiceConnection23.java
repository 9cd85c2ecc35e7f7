package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class AudioServiceConnection23 implements ServiceConnection
{	
	// ===========================================================
    // Fields
    // ===========================================================
	
	final PlayerActivity3 audio;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
		
	AudioServiceConnection23(PlayerActivity3 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder service) 
    {
		// The binder must be a ServiceBinder whose service is an AudioService. Any other binder
		// throws ClassCastException here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService(); 
		
	    audio.bound = true;
	    
	    // Keep the seek bar moving
	    audio.updateSeekBar();

	    PlayerActivity3.updateStatus();
    
		// A service left paused stays paused when the activity connects; only the status shows it.
		if (audio.audioService.getState() == PlaybackState.Paused)
		{
			PlayerActivity3.updateStatus();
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
		    	audio.audioService.applyPlaybackFlags(PlayerActivity3.getPlaybackFlags());
		    }
		    else if (audio.playlist.matches(listHost))
		    {
		    	// Playlists are the same
		    	audio.playlist = listHost;  
		    	  
	    	    audio.audioService.refresh();
	    	    audio.audioService.applyPlaybackFlags(PlayerActivity3.getPlaybackFlags());
	    	    PlayerActivity3.getPlaybackFlags();
	    	    
	    	    // After adopting the service's playlist, the adapter is pointed at that same
	    	    // instance.
	    	    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
			    if (adapter != null)
			    {
			    	adapter.setPlaylist(listHost);
			    }	
		    }   
		    
		    PlayerActivity3.getPlaybackFlags();
		    
	    	// A pending restore runs after reconciliation, so it applies to whichever playlist is
	    	// now in place.
	    	if (audio.pendingRestore)
		    {
	    		audio.restorePlaylist();	 	    	
		    	audio.restoreListPosition();	    	
		    }
	    }
    	
    	// Runs on every connect, including when there is no playlist.
    	audio.finishConnecting();
    }

	// Called when the connection with the service disconnects unexpectedly
	@Override
	public void onServiceDisconnected(ComponentName className) 
	{
		// Only the flag is cleared. audioService still holds its last reference.
		audio.bound = false;
	}
}
