/*
 * Handles a click on any button of the track-info dialog by clearing showingTrackInfo, marking the
 * dialog as no longer shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio77125           activity;
    
    DialogClickListener(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
    	activity.showingTrackInfo = false;
    }
}
