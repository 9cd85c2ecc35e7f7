package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable22 implements Runnable
{
	final Audio77138 owner;

	BlinkRunnable22(Audio77138 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Each run toggles the time view between VISIBLE and View.INVISIBLE, so the view blinks on
		// repeated runs.
		if (owner.currentTimeView != null)
		{
			if (owner.blinkVisible)
				owner.currentTimeView.setVisibility(View.VISIBLE);
			else
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
