/*
 * Receives ringtone-service broadcasts for an Audio77182 activity given at construction, and sorts
 * each intent by comparing its action with the ringtone-set and ringtone-error actions.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77182SetRingtoneReceiver
	extends BroadcastReceiver 
{
	final Audio77182 activity;

	public Audio77182SetRingtoneReceiver(Audio77182 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String actionString = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(actionString))
		{
		}
		else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(actionString))
		{
		}
	}
}
