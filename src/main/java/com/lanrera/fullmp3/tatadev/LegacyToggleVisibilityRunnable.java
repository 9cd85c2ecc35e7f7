package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class LegacyToggleVisibilityRunnable implements Runnable
{
	final Audio77099 activity;
	
	LegacyToggleVisibilityRunnable( final Audio77099 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Each run flips timeCurrentView between visible and invisible. While the view is null,
		// blinkVisible keeps its value.
		if ( activity.timeCurrentView != null )
		{
			if (activity.blinkVisible)
			{
				activity.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				activity.timeCurrentView.setVisibility( View.INVISIBLE );
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
