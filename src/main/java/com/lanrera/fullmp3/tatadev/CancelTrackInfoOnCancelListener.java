/*
 * When dialog 3 is cancelled, interrupts the pending track-info task, clears the pending state,
 * resets the info fields and removes the dialog. It does nothing if no task exists.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

class CancelTrackInfoOnCancelListener implements DialogInterface.OnCancelListener
{
    CancelTrackInfoOnCancelListener(Audio77110 enclosing_activity)
    {
    	activity = enclosing_activity;
    }
    
	public void onCancel (DialogInterface dialog)
	{
		
		if (activity.trackInfoTask != null) {
			
			activity.trackInfoTask.cancel(true);
			activity.clearPendingState();
			activity.resetTrackInfo();
			activity.removeDialog(3);
		}
	}
	
	private Audio77110 activity;
}
