/*
 * Binding callbacks for the cache service. On connect it stores the service on the activity, sets
 * extraFlag and requests playback of a fixed cache file. On disconnect it clears the flag and the
 * cache state. Both paths end by calling getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection60 implements ServiceConnection {
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.audio.extraFlag = true;
		this.audio.audioCacheService.requestPlayback("Audio77108_cache.dat");
		this.audio.getPlaylistMode();
	}
	
	public void onServiceDisconnected(ComponentName className)
	{
		this.audio.extraFlag = false;
		this.audio.clearCacheState();
		this.audio.getPlaylistMode();
	}
	
	CacheServiceConnection60(Audio77108 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77108 audio;
}
