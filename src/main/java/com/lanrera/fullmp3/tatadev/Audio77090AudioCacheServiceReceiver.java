package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast intents sent by the audio cache service.
 */
public class Audio77090AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Owner
     */
    Audio77090 owner;

    /**
     * Every broadcast is ignored. The owner field is never assigned in this class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here
    }
}
