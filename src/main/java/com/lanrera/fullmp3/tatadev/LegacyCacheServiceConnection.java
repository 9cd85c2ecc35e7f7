/*
 * Connects the cache service to the legacy activity. On connect it stores the service, sets the
 * bound flag, and requests playback of that activity's own cache file. On disconnect it clears the
 * flag and calls startCacheRefresh.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection implements ServiceConnection
{
	final Audio77099 activity;
	
	LegacyCacheServiceConnection( final Audio77099 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected( final ComponentName cn, final IBinder binder )
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder ).getService();
		activity.cacheServiceBound = true;
	
		activity.audioCacheService.requestPlayback( "Audio77099_cache.dat" );
	}

	@Override
	public final void onServiceDisconnected( final ComponentName cn )
	{
		activity.cacheServiceBound = false;
		activity.startCacheRefresh();
	}
}
