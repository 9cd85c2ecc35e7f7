/*
 * Receives ringtone-setting broadcasts for the activity; it only compares the action against the
 * RINGTONE_SET and ERROR names and changes no state or view.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77166SetRingtoneReceiver extends BroadcastReceiver {
	public Audio77166SetRingtoneReceiver(Audio77166 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
		}
	}

	// Member variables
	final Audio77166 activity;
}
