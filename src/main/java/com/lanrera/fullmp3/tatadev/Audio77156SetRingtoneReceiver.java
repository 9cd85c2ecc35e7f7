/*
 * Receives SetRingtoneService broadcasts for Audio77156; neither the RINGTONE_SET nor the ERROR
 * action changes any activity state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77156SetRingtoneReceiver extends BroadcastReceiver {
		final Audio77156 activity;
		
		public Audio77156SetRingtoneReceiver(Audio77156 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both recognised actions, and any other action, finish without effect.
			if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
