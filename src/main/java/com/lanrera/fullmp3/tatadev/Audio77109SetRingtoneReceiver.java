/*
 * Receives broadcasts from the ringtone service for the activity passed to its constructor, and
 * onReceive only compares the action with the two result names, leaving the activity as it was.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR results from SetRingtoneService; neither of them changes the
 * screen.
 */
public class Audio77109SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77109 activity;

    public Audio77109SetRingtoneReceiver(Audio77109 audioActivity) {
        super();
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither name, because equals is called on the constant string.
        String action = intent.getAction();
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
