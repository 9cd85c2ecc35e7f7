/*
 * Reacts to every audio-cache-service broadcast, whatever its action, by calling the static
 * Audio77100.isCacheListRefreshEnabled(); the activity field is never assigned here.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77100AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77100 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio77100.isCacheListRefreshEnabled();
    }
}
