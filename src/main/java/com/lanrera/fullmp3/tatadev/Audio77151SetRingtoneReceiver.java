package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for digesting intents fired from the SetRingtoneService object.
 */
public class Audio77151SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77151 activity;
	
	/**
	 * Constructors.
	 */
	public Audio77151SetRingtoneReceiver(final Audio77151 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();

		// Both registered actions are accepted and dropped; the activity shows nothing for a set
		// ringtone or for an error.
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do once the ringtone is set
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
			// errors are not reported here
		}
	}
}
