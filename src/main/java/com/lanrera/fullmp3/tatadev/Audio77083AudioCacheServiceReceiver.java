/*
 * Receiver tied to an Audio77083 screen; onReceive copies the activity field into a local and
 * takes no other action on the intent.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77083AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77083 activity;


    @Override
    public void onReceive(Context context, Intent intent) {
        Audio77083 theActivity = activity;
        
    }
}
