/*
 * Keeps the Audio77169 it is given and compares each broadcast's action with the ringtone-set and
 * ringtone-error actions, but neither comparison leads to any change, so onReceive has no visible
 * effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. Neither outcome changes this
 * screen.
 */
public class Audio77169SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77169 activity;

	public Audio77169SetRingtoneReceiver(Audio77169 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
		}
	}
}
