/*
 * Receives ringtone-service broadcasts for an Audio77176 activity held from construction, and
 * compares each intent's action with the ringtone-set and ringtone-error actions.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77176SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio77176 activity;
	
	public Audio77176SetRingtoneReceiver(Audio77176 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// The ringtone was set
			
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
