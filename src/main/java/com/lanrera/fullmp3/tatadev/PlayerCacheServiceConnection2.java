/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * playerReady and requests playback data under an activity-specific file name. On disconnect it
 * clears playerReady and resets cache state. Both paths then call getPlaylistMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheServiceConnection2
implements ServiceConnection {
    final Audio77182 activity;

    PlayerCacheServiceConnection2(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other type fails
        // the cast.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playerReady = true;
        this.activity.audioCacheService.requestPlayback("Audio77182_cache.dat");
        this.activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.playerReady = false;
        this.activity.resetCacheState();
        this.activity.getPlaylistMode();
    }
}
