/*
 * Binds Audio77085 to AudioCacheService: on connect it keeps the service, marks the player active
 * and requests playback of a fixed cache file name; on disconnect it clears that flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection50 implements ServiceConnection {
    final Audio77085 activity;

    CacheServiceConnection50(Audio77085 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a LocalBinder; any other type fails this cast.
        this.activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        this.activity.isPlayerActive = true;
        this.activity.audioCacheService.requestPlayback("Audio77085_cache.dat");
        Audio77085.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.isPlayerActive = false;
        Audio77085.access$7400(this.activity);
        Audio77085.access$4600();
    }
}
