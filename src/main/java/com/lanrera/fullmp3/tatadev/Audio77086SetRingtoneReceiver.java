/*
 * Compares each action broadcast by the ringtone service against its ringtone-set and error
 * actions; neither case reads the extras or changes the Audio77086 activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77086SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio77086 activity;

	public Audio77086SetRingtoneReceiver(Audio77086 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both outcomes are currently ignored
		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
		}
	}
}
