package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles receiving a status update from SetRingtoneService. */
public class Audio77165SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77165 activity;

	/**
	 * Registered by Audio77165.onStart for the RINGTONE_SET and ERROR actions and unregistered in
	 * onStop. Neither action changes the activity.
	 */
	public Audio77165SetRingtoneReceiver(Audio77165 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
			// Errors need no handling here
		}
	}
}
