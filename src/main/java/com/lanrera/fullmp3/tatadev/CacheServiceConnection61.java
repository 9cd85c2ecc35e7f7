/*
 * Keeps the binding to the cache service. On connect it stores the service, sets serviceActive and
 * asks the service to play back the fixed cache file name. On disconnect it clears the flag and
 * the cache state. Both callbacks end by calling getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection61 implements ServiceConnection
{

	final Audio77109 audio;
	
	CacheServiceConnection61( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder binder )
	{
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.serviceActive = true;
		audio.cacheService.requestPlayback( "Audio77109_cache.dat" );
		
		audio.getPlaylistMode();
		
		return;
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		audio.serviceActive = false;
		Audio77109.clearCacheState( audio );
		audio.getPlaylistMode();
		
		return;
	}
}
