package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts for this screen and ignores every intent.
 */
public class Audio77137AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77137 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here
    }
}
