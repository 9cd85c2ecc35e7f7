/*
 * Clears the activity's infoDialogShown flag when any button of the attached dialog is clicked;
 * which button is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

class ResetFlagOnClickListener3 implements DialogInterface.OnClickListener 
{

	ResetFlagOnClickListener3(Audio77110 enclosing_activity)
	{
		activity = enclosing_activity;
	}
    public void onClick(DialogInterface dialog, int which) {
    	
    	activity.infoDialogShown = false;
    }

	private Audio77110 activity;
}
