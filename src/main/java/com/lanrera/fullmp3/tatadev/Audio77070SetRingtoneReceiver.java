/*
 * Keeps the Audio77070 it was built for and sorts each incoming broadcast by its action into the
 * ringtone-set branch or the error branch.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR broadcasts between onStart and onStop
 * of Audio77070.
 */
public class Audio77070SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77070 activity;

	public Audio77070SetRingtoneReceiver(
			Audio77070 _activity) {
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The constant comes first in each comparison, so a broadcast with a null action matches
		// neither branch and throws nothing.
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
