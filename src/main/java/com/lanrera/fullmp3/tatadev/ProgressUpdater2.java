/*
 * Moves the seek bar and elapsed-time text to the service's position and, while playing, reposts
 * progressRunnable on the seek bar every 1000 ms. With no seek bar it calls updateViews instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater2 implements Runnable
{
	final Audio77138 player;

	ProgressUpdater2(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		if (player.audioService != null)
		{
			if (player.seekBar != null)
			{
				int duration = player.audioService.getPosition();
				// A position of -1 is shown as "0:00" instead of being passed to TimeFormatter.format.
				if (duration != -1)
				{
					player.seekBar.setProgress(duration);
					player.setCurrentTimeText(TimeFormatter.format(duration));
				}
				else
				{
					player.seekBar.setProgress(duration);
					player.setCurrentTimeText("0:00");
				}

				// Nothing reposts the runnable once playback stops, so updates end until
				// progressRunnable is posted again.
				if (player.audioService.isPlaying())
				{
					player.seekBar.postDelayed(player.progressRunnable, 1000);
				}
			}
			else
			{
				player.updateViews();
			}
		}
	}
}
