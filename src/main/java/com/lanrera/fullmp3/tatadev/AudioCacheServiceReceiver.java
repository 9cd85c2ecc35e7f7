/*
 * Broadcast receiver holding an activity field; its onReceive does nothing with any intent.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio77147 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}

}
