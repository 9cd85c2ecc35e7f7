/*
 * Copies the playback position into the seek bar and time label. While the service is playing, it
 * reposts owner.seekUpdater every 1000 ms.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater implements Runnable
{
	final Audio77137 owner;

	ProgressUpdater(Audio77137 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.audioService != null)
		{
			// Without a seek bar it calls updateViews and does not reschedule.
			if (owner.seekBar == null)
			{
				owner.updateViews();
				return;
			}
			int i = owner.audioService.getPosition();
			// A position of -1 is passed to setProgress unchanged, but the label shows 0:00
			// instead of a formatted time.
			if (i != -1)
			{
				owner.seekBar.setProgress(i);
				owner.setCurrentTime(TimeFormatter.format(i));
			}
			else
			{
				owner.seekBar.setProgress(i);
				owner.setCurrentTime("0:00");
			}
			if (owner.audioService.isPlaying())
			{
				owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
			}
		}
	}
}
