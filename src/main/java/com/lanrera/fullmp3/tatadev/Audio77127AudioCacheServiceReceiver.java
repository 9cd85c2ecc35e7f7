/*
 * Receives audio cache service broadcasts for Audio77127; onReceive ignores every broadcast, so
 * nothing in the activity changes.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77127AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77127 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
