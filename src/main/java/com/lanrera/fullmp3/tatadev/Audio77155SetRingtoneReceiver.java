package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results. Both actions are received, but neither
 * needs handling, so this activity shows nothing for either outcome.
 */
public class Audio77155SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77155 activity;

	public Audio77155SetRingtoneReceiver(Audio77155 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No activity-level code is required after a ringtone has been set
		}
		else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action))
		{
			// No activity-level code is required for a ringtone error
		}
	}
}
