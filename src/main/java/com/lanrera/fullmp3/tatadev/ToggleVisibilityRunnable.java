/*
 * Each run shows or hides blinkView by the blinkVisible flag and then inverts the flag, so
 * repeated runs make the view blink. A null view leaves the flag unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable
{
	final Audio77097 activity;
	
	ToggleVisibilityRunnable( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if ( activity.blinkView != null )
		{
			if (activity.blinkVisible)
			{
				activity.blinkView.setVisibility( View.VISIBLE );
			}
			else
			{
				activity.blinkView.setVisibility( View.INVISIBLE );
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
