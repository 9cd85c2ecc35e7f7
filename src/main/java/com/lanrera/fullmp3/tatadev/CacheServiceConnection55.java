/*
 * Binds the cache service to the activity. On connect it stores the service, marks it bound, and
 * requests playback of the activity's cache file. On disconnect it clears the bound flag and lets
 * the activity dismiss the cache refresh task.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection55 implements ServiceConnection
{
	final Audio77097 activity;
	
	CacheServiceConnection55( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected( final ComponentName cn, final IBinder binder )
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder ).getService();
		activity.cacheServiceBound = true;
	
		activity.audioCacheService.requestPlayback( "Audio77097_cache.dat" );
	}

	@Override
	public final void onServiceDisconnected( final ComponentName cn )
	{
		activity.cacheServiceBound = false;
		activity.dismissCacheRefreshTaskIfNecessary();
	}
}
