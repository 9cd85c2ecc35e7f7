/*
 * Clears the activity's infoDialogShown flag when the dialog it is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

class ResetFlagOnCancelListener3 implements DialogInterface.OnCancelListener
{
    ResetFlagOnCancelListener3(Audio77110 enclosing_activity)  
    {
    	activity = enclosing_activity;
    }

	public void onCancel (DialogInterface dialog)
	{
		
		activity.infoDialogShown = false;
	}

	private Audio77110 activity;
}
