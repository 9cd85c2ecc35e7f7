/*
 * Any button in the attached dialog clears showingTrackInfo; the value of which is never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener15 implements DialogInterface.OnClickListener
{
	final Audio77109 audio;
	
	DialogClickListener15( Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		audio.showingTrackInfo = false;
		return;
	}
}
