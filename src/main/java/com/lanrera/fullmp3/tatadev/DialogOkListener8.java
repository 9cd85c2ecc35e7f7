/*
 * Clears the activity's showingTrackInfo flag when the dialog is clicked, whichever button it is.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener8 implements DialogInterface.OnClickListener
{
	final Audio77097 activity;
	
	DialogOkListener8( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		activity.showingTrackInfo = false;
	}
}
