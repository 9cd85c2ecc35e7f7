/*
 * Receiver that keeps the Audio77188 screen it was built with and tells the two ringtone results,
 * RINGTONE_SET and ERROR, apart by intent action.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77188SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77188 activity;

	public Audio77188SetRingtoneReceiver(Audio77188 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		// A null action matches neither branch, because equals is called on the constant strings.
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
	    }
	}
}
