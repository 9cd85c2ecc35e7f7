/*
 * Receives SetRingtoneService's result broadcasts for the track-list screen; both the success and
 * the error action are matched and neither has any effect, so no toast or update follows a
 * ringtone request.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver 
{
	public SetRingtoneReceiver(Audio77147 owner) 
	{
		activity = owner;
	}

	final Audio77147 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			//Do nothing
		}
		else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action))
		{
			//Do nothing
		}
	}

}
