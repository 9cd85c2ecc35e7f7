/*
 * Takes ringtone results from SetRingtoneService for the Audio77137 screen by comparing the
 * intent's action with two action strings, and returns without touching the activity or any shared
 * state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR actions; neither action changes
 * anything in the activity.
 */
public class Audio77137SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77137 activity;

    public Audio77137SetRingtoneReceiver(Audio77137 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison starts from the string literal, so a null action fails both tests
        // instead of throwing.
        String action = intent.getAction();
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }

    }
}
