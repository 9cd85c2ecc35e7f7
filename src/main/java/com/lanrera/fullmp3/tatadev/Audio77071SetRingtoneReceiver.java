/*
 * Receives ringtone service broadcasts for Audio77071. RINGTONE_SET and ERROR are told apart, but
 * neither leads to any change on the screen.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77071SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio77071 activity;
	
	public Audio77071SetRingtoneReceiver(Audio77071 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only actions other than RINGTONE_SET reach the ERROR comparison.
		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
		}
	}
}
