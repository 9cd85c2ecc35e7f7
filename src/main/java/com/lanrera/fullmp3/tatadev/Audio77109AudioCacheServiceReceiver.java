/*
 * Accepts audio cache broadcasts for Audio77109 without doing anything; its implicit no-argument
 * constructor lets it be created with no activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77109AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77109 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
