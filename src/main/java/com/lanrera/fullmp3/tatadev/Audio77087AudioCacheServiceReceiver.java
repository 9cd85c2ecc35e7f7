/*
 * Receives audio cache service broadcasts and takes no action on them; this class never assigns
 * the Audio77087 field.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77087AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio77087 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
