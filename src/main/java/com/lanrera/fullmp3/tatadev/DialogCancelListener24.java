/*
 * Cancelling the attached dialog clears showingTrackInfo, so the track info is no longer marked as
 * showing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener24 implements DialogInterface.OnCancelListener
{
	final Audio77109 audio;
	
	DialogCancelListener24( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		audio.showingTrackInfo = false;
	}
}
