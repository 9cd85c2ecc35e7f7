/*
 * Mirrors audio-service broadcasts onto the Audio77176 screen while that activity's playlist is
 * the one playing. State changes drive the seek bar, time text, play/pause buttons, progress
 * ticker and title, then notify the list adapter. Position broadcasts move the seek bar and time
 * text, and now-playing text and error broadcasts set the title. The activity's package-visible
 * fields are read and written directly, and each is null-checked before it is dereferenced.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77176AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio77176 activity;
	
	public Audio77176AudioServiceReceiver(Audio77176 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			// We are only interested in broadcasts from the AudioService when its playlist
			// matches the audio folder
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
				// throws on null or any other text, and the exception leaves onReceive.
				switch (PlaybackState.valueOf(state)) {
                    case Stopped:
        
                    	// The seek bar may not have been looked up yet, so it is fetched from the
                    	// layout here; if the view is absent it stays null and the reset is
                    	// skipped.
                    	if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    	}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
	        				
						// The flag passed to updatePlayPauseButtons is false for Stopped and
						// Paused and true for Preparing and Playing.
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
	
						// Force the time text to appear, in case we were paused
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is cleared only when the status text is something other than
						// the no-track string, so a no-track message already on screen stays.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							// While preparing, the title is taken from the service's current
							// now-playing text.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						
						// Force the time text to appear, in case we were paused
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	
						// Reset the seek bar time
						if (activity.seekBar != null) {
							// Unlike Stopped, Preparing does not look the seek bar up when it is
							// null.
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						{
							activity.updateSeekBar();
							
							activity.updatePlayPauseButtons(true);
							
							// Force the time text to appear, in case we were paused
							if (activity.progressTicker != null && activity.currentTimeView != null) {
								activity.progressTicker.stop();
								
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							// Paused is the one state that starts the ticker; the other three stop
							// it and force the time view visible when both exist.
							activity.progressTicker.start();
						}
						break;
				}
				
				// Each state change ends by notifying the adapter so the rows redraw against the
				// new state; an activity with no adapter yet is skipped.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION reads as 0, and one value drives both the seek bar
					// and the time text; with no seek bar, neither is updated.
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
                }
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String title = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// A missing or empty title falls back to the no-track string.
				if (title == null || title.length() == 0) {
					// Couldn't find a track title
					title = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
						
							// Once playback has stopped, clear the title unless it already
							// shows the no-track text
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								// For example, "Track 2" arriving after the service stopped while
								// the status shows "Track 1" yields an empty title; if the status
								// is null or already the no-track string, "Track 2" is shown.
								title = "";
							}
						}
    				}
				}
				
				activity.setTrackTitle(title);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
            		&& "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {

				// Only the ERROR action reaches here; a null message leaves the current title in
				// place.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
