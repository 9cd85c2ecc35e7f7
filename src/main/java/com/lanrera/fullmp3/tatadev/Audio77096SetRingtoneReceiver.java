/*
 * Receives SetRingtoneService result broadcasts for an Audio77096 activity; neither RINGTONE_SET
 * nor ERROR changes any state, and the activity passed to the constructor is never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives status messages from the ringtone service.
 */
public class Audio77096SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77096 activity;

	public Audio77096SetRingtoneReceiver(Audio77096 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(intentAction);
		}
	}

}
