package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable6 implements Runnable
{
	final Audio77137 owner;

	BlinkRunnable6(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Each run flips the time view between VISIBLE and View.INVISIBLE, so repeated runs make it
		// blink.
		if (owner.timeCurrentView != null)
		{
			if (owner.blinkVisible)
				owner.timeCurrentView.setVisibility(View.VISIBLE);
			else
				owner.timeCurrentView.setVisibility(View.INVISIBLE);
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
