/*
 * Accepts audio cache broadcasts for Audio77123 and ignores them; the explicit no-argument
 * constructor leaves the activity field null.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77123AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77123 activity;       
    
    public Audio77123AudioCacheServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in the activity.
    }
}
