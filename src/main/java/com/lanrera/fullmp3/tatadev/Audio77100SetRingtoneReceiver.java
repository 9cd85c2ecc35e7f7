/*
 * Receives SetRingtoneService broadcasts for an Audio77100 activity; neither RINGTONE_SET nor
 * ERROR causes any state change, and the activity held from the constructor is never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77100SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77100 activity;

    public Audio77100SetRingtoneReceiver(Audio77100 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
