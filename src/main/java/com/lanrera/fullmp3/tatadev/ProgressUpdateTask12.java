/*
 * Refreshes the progress bar and position label from the player and reposts itself every second
 * while playing. Without a progress bar it stops updates instead.
 */
package com.lanrera.fullmp3.tatadev;

class ProgressUpdateTask12 implements Runnable 
{
	ProgressUpdateTask12(Audio77110 enclosing_activity) {
		
		activity = enclosing_activity;
	}

	public void run() {
		
		if (activity.player == null) {
			
			// nothing to update without a player
		} 
		else if (activity.progressBar != null)
		{
			int ms = activity.player.getPosition();
			
			// A position of -1 means none is known; the bar still receives -1 but the label shows
			// 0:00.
			if (ms != -1) 
			{
				activity.progressBar.setProgress(ms);
				activity.setPositionText(Audio77110.formatTime(ms));
			} else 
			{
				activity.progressBar.setProgress(ms);
				activity.setPositionText("0:00");
			}
			
			if (activity.player.isPlaying())
				activity.progressBar.postDelayed(activity.progressUpdater, 1000);
		} 
		else {

			activity.stopProgressUpdates();
		}
	}

    private Audio77110 activity;
}
