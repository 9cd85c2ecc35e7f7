/*
 * Listens for the ringtone service's result broadcasts for Audio77127; both the RINGTONE_SET and
 * ERROR actions are matched, and neither branch changes anything, so each broadcast has no effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77127SetRingtoneReceiver extends BroadcastReceiver {

    final Audio77127 activity;

    public Audio77127SetRingtoneReceiver(Audio77127 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
