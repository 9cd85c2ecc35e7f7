/*
 * Plugs the cache service into the player. On connect it stores the service, marks it bound,
 * passes "Audio77139_cache.dat" to requestPlayback, then calls access$4600. On disconnect it
 * clears cacheServiceBound, then calls access$7400 and access$4600.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{
	final Audio77139 player;

	CacheServiceConnection10(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		player.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		player.cacheServiceBound = true;
		player.audioCacheService.requestPlayback("Audio77139_cache.dat");
		Audio77139.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		player.cacheServiceBound = false;
		Audio77139.access$7400(player);
		Audio77139.access$4600();
	}
}
