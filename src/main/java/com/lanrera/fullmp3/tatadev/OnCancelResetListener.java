/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, the same flag
 * DialogOkListener8 clears on a click.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener
{
	final Audio77097 activity;

	OnCancelResetListener( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}
}
