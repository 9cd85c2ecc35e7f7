/*
 * Click handler that clears showingTrackInfo on PlayerActivity4 for any dialog button.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissClickListener6 implements DialogInterface.OnClickListener
{
	final PlayerActivity4 audio;
	
	DismissClickListener6(PlayerActivity4 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		audio.showingTrackInfo = false;
	}
}
