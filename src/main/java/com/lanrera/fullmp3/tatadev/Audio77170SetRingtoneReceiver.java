/*
 * Receives the ringtone service's result broadcasts for an Audio77170 activity and tells the
 * RINGTONE_SET and ERROR actions apart by string comparison. The activity passed to the
 * constructor is kept in a final field.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77170SetRingtoneReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both broadcasts are received but not acted on.
		if("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		} else
		if("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
        }
	}

	final Audio77170 activity;

	public Audio77170SetRingtoneReceiver(Audio77170 activity)
	{
		super();
		this.activity = activity;
	}
}
