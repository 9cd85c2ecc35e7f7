/*
 * Receives ringtone-setting result broadcasts for Audio77108 and compares each action with the set
 * and error actions.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77108SetRingtoneReceiver extends BroadcastReceiver {

  final Audio77108 activity;

  /**
   * Keeps the activity given by the caller; the field is final, so the reference is fixed for the
   * receiver's life.
   */
  public Audio77108SetRingtoneReceiver(Audio77108 activity) {
  	super();
  	this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
    }
  }
}
