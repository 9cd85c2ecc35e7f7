/*
 * Clears the showingTrackInfo flag of an Audio77186 activity when the dialog it listens to is
 * cancelled, the same reset DialogOkListener3 does on a click.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelFlagListener3 implements DialogInterface.OnCancelListener
{
    final Audio77186 activity;
    
    CancelFlagListener3(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
