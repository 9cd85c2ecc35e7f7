/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions on behalf of an Audio77174
 * activity, which the constructor keeps in a final field; onReceive only compares the action
 * strings.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77174SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77174 audio;

	public Audio77174SetRingtoneReceiver(Audio77174 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Neither result needs any handling here
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
