/*
 * Receives ringtone broadcasts for an Audio77125 screen, telling the success action from the error
 * action by exact string match; neither branch touches the screen it holds.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77125SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77125 activity;

	public Audio77125SetRingtoneReceiver(Audio77125 aActivity) {
		activity = aActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
