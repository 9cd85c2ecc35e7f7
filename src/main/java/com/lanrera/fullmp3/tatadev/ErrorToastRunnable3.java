/*
 * Removes dialog 3, then shows a long toast built from the unable_to_get_track_info string, with
 * the owner activity as context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable3 implements Runnable
{
	final Audio77137 owner;

	ErrorToastRunnable3(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast localToast = Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		localToast.show();
	}
}
