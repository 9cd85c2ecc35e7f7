/*
 * Clears the showingTrackInfo flag of an Audio77186 activity when any button of the dialog it
 * listens to is clicked; the button index is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener
{
    final Audio77186 activity;
    
    DialogOkListener3(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int widget)
    {
        activity.showingTrackInfo = false;
    }
}
