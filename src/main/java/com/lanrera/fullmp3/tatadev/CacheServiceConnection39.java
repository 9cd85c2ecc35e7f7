/*
 * Binding callback for the cache service: on connect it stores the service on the activity, marks
 * serviceReady, passes the file name Audio77190_cache.dat to requestPlayback and then calls
 * getPlaylistMode. On disconnect it clears serviceReady, resets the activity's cache state and
 * calls getPlaylistMode again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection39 implements ServiceConnection
{
	// ===========================================================
    // Fields
    // ===========================================================
	
	final Audio77190 audio;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
		
	CacheServiceConnection39(Audio77190 audio) 
	{ 
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName classname, IBinder service) 
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise the casts
		// throw ClassCastException.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.serviceReady = true; 
	    
	    audio.cacheService.requestPlayback("Audio77190_cache.dat");
	    
	    audio.getPlaylistMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) 
	{
		// The cacheService reference itself is kept; only the flag marks it as gone.
		audio.serviceReady = false;
		
		audio.resetCacheState();

		audio.getPlaylistMode();
	}
}
