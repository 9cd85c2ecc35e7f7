/*
 * Binding callback for the cache service. On connect it stores the service on the player, marks it
 * bound, asks it to play from this player's cache file and reads the play order setting. On
 * disconnect it clears the bound flag and lets the player react.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {
	final Audio77149 player;

	AltCacheServiceConnection2( Audio77149 p ) {
		this.player = p;
	}

	@Override
	public void onServiceConnected( ComponentName className, IBinder service ) {
		this.player.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.player.cacheBound = true;

		this.player.cacheService.requestPlayback("Audio77149_cache.dat");

		this.player.getPlayOrderSetting();
	}

	@Override
	public void onServiceDisconnected( ComponentName className ) {
		this.player.cacheBound = false;
		this.player.onCacheDisconnected();

		this.player.getPlayOrderSetting();
	}

}
