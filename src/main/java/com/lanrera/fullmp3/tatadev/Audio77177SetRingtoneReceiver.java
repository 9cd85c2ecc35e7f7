/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an activity, but onReceive
 * only compares the action and changes nothing. The result of the ERROR comparison is not used.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone-set and error broadcasts; neither changes the activity.
 */
public class Audio77177SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio77177 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
		}
	}

	public Audio77177SetRingtoneReceiver(Audio77177 owner)
	{
		super();
		activity = owner;
	}
}
