/*
 * Stores the bound cache service on Audio77091 and tracks cacheServiceBound. On connect it calls
 * requestPlayback with "Audio77091_cache.dat" and then access$4600; on disconnect it clears the
 * flag, runs access$7400 and then access$4600, leaving audioCacheService set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio77091 audio;

    CacheServiceConnection(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestPlayback("Audio77091_cache.dat");
        Audio77091.access$4600();
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
        Audio77091.access$7400(this.audio);
        Audio77091.access$4600();
    }
}
