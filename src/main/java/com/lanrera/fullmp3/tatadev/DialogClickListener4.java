/*
 * Clears owner.showingTrackInfo on any button click. The which argument is ignored, so every
 * button acts the same.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener
{
	final Audio77137 owner;

	DialogClickListener4(Audio77137 ownerActivity)
	{
		owner = ownerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.showingTrackInfo = false;
	}
}
