/*
 * Receives ringtone service result broadcasts for Audio77131, keeping the activity passed to the
 * constructor; both the RINGTONE_SET and ERROR actions are recognised but neither one changes
 * anything.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77131SetRingtoneReceiver extends BroadcastReceiver {
		final Audio77131 activity;

	public Audio77131SetRingtoneReceiver(Audio77131 activity) {
		this.activity = activity;
	}

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
				} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
				}
		}
}
