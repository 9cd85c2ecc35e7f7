package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Audio77147 audio;

    CacheServiceConnection15(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder wrapping the cache service.
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheBound = true;
        audio.cacheService.requestPlayback("Audio77147_cache.dat");
        Audio77147.getPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On loss, both the bound flag and the activity's cache state are cleared.
        audio.cacheBound = false;
        Audio77147.clearCacheState(audio);
        Audio77147.getPlayOrder();
    }
}
