/*
 * Handles ringtone service result broadcasts for Audio77129, with both action names kept as
 * constants at the end of the class; comparing the action against them changes no state for either
 * result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for SetRingtoneService broadcasts
class Audio77129SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77129 audio;
	
	public Audio77129SetRingtoneReceiver(Audio77129 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if (!RINGTONE_SET.equals(action)) {
    		ERROR.equals(action);
    	}
	}
	
	static final String RINGTONE_SET 
		= "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET";
	static final String ERROR
		= "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR";
}
