/*
 * Flips the player's blinking view between visible and invisible on each run, and does nothing
 * while no view is set.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable7 implements Runnable
{
	final Audio77139 player;

	BlinkRunnable7(Audio77139 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		if (player.blinkingView != null)
		{
			if (player.blinkOn)
			{
				player.blinkingView.setVisibility(View.VISIBLE);
			}
			else
			{
				player.blinkingView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped only after it has been applied, so the next run shows the
			// opposite state.
			player.blinkOn = !player.blinkOn;
		}
	}
}
