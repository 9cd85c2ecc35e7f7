package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Called upon SetRingtoneService completing its work. */
public class Audio77145SetRingtoneReceiver extends BroadcastReceiver {
  /** The activity. */
  final Audio77145 activity;

  /**
   * Constructs an instance with the specified activity.
   * @param activity the Audio77145 instance.
   */
  public Audio77145SetRingtoneReceiver(final Audio77145 activity) {
    super();
    this.activity = activity;
  }

  /**
   * Registered in onStart for RINGTONE_SET and ERROR, and unregistered in onStop.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    // Neither broadcast changes the activity's state.
    if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
    }
  }
}
