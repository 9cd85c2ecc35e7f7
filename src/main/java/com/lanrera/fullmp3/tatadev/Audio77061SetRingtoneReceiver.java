/*
 * Receives ringtone service broadcasts for Audio77061. The RINGTONE_SET and ERROR actions are
 * matched, but neither changes the screen.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77061SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77061 activity;
	
	public Audio77061SetRingtoneReceiver(final Audio77061 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		
		// Any other action falls through both tests.
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
