/*
 * On cancel, an existing infoTask is cancelled with interruption, the track info is prepared and
 * reset, and dialog 3 is removed. With no infoTask, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ProgressDialogCancelListener3 implements DialogInterface.OnCancelListener
{
	final Audio77109 audio;
	
	ProgressDialogCancelListener3( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		if ( audio.infoTask != null )
		{
			audio.infoTask.cancel( true );
			Audio77109.prepareTrackInfo( audio );
			Audio77109.resetTrackInfo( audio );
			audio.removeDialog( 3 );
		}
		
		return;
	}
}
