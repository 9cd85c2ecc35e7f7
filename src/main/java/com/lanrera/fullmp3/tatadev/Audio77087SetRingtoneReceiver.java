/*
 * Checks each action broadcast by the ringtone service against its ringtone-set and error actions;
 * neither case reads the extras or changes the Audio77087 activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77087SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio77087 activity;
  
  public Audio77087SetRingtoneReceiver(Audio77087 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
    }
  }
}
