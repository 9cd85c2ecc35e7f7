/*
 * Handles cancelling a dialog: clears showingTrackInfo, so the activity no longer treats the
 * track-info dialog as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
    final Audio77125           activity;
    
    DialogCancelListener2(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
    	activity.showingTrackInfo = false;
    }
}
