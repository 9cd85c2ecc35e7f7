/*
 * Receives ringtone-setting broadcasts for an Audio77123 screen and tells the success action from
 * the error action by exact string comparison; neither branch changes the held screen or any other
 * state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77123SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77123 activity;

    public Audio77123SetRingtoneReceiver(Audio77123 parentActivity) {
        activity = parentActivity;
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
