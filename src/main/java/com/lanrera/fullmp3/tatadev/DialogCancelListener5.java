/*
 * Clears owner.showingTrackInfo when the dialog it is attached to is cancelled, so the owner stops
 * treating it as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener
{
	final Audio77137 owner;

	DialogCancelListener5(Audio77137 ownerActivity)
	{
		owner = ownerActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		owner.showingTrackInfo = false;
	}
}
