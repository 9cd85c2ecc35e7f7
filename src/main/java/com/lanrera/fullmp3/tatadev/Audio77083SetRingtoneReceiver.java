/*
 * Receives ringtone-service broadcasts for an Audio77083 screen; onReceive reads the action and
 * compares it with the ringtone-set and error actions, but neither outcome changes the screen or
 * any other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the SetRingtoneService
public class Audio77083SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77083 activity;

    public Audio77083SetRingtoneReceiver(Audio77083 theActivity) {
        activity = theActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
