/*
 * On dialog cancel, stops a running refresh task with interruption, halts progress updates, lets
 * the activity dismiss the task, and removes dialog 3. With no refresh task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener20 implements DialogInterface.OnCancelListener
{
	final Audio77097 activity;
	
	DialogCancelListener20( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		if ( activity.refreshTask != null )
		{
			activity.refreshTask.cancel( true );
			activity.cancelProgressUpdate();
			activity.dismissRefreshTask();
			activity.removeDialog( 3 );
		}
	}
}
