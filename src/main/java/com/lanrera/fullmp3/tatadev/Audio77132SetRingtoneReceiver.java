/*
 * Receives ringtone service result broadcasts for Audio77132; the RINGTONE_SET and ERROR actions
 * are told apart, but both branches are empty, so a broadcast changes nothing on the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77132SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio77132 activity;

	public Audio77132SetRingtoneReceiver(Audio77132 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// No feedback is shown for either result
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else 
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
