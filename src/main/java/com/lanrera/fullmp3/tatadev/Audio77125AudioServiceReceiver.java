/*
 * Mirrors the audio service's playback broadcasts onto an Audio77125 screen, but only while that
 * screen's playlist is the one playing. State changes set the play/pause buttons, seek bar, time
 * label and progress timer, then redraw the list. Position changes move the seek bar and time
 * label. Now-playing text and error messages become the track title. Every branch reads and writes
 * the activity's fields directly and null-checks most of the views it touches.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77125AudioServiceReceiver extends BroadcastReceiver {

	final Audio77125 activity;
	
	public Audio77125AudioServiceReceiver(Audio77125 aActivity) {
		activity = aActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
		// Every broadcast is ignored unless activity.isPlaylistPlaying() returns true.
		if (activity.isPlaylistPlaying()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name that is not a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						// Resets the track title to what we expect.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Stopping the progress timer and showing the time label undoes what the
					// Paused branch starts; this step is skipped if either the timer or the label
					// is null.
					if (activity.progressTimer != null) {
						if (activity.currentTimeView != null) {
							activity.progressTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null) {
						if (activity.currentTimeView != null) {
							activity.progressTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						// Paused is the only state that starts the progress timer; Preparing,
						// Playing and Stopped all stop it.
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					// Stopped is the only state that looks the seek bar up again when the field is
					// null, and it stores the result on the activity for later broadcasts.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						if (activity.currentTimeView != null) {
							activity.progressTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared only when a status text exists and differs from the
					// no-track string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Nothing to play, so clear the title.
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The adapter is redrawn after every state change, including states that fall
				// through to default.
				BaseAdapter adapter = (BaseAdapter)(activity.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0; the same value goes to the seek
					// bar unchanged and, through TimeFormatter, to the time label.
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);	    	    			
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string; otherwise a stopped service
				// blanks the title unless the status text is null or already no track. For
				// example, text "Song" while Stopped with status "Song A" gives "".
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							// Keep the title blank once playback has stopped.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change.
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// Per Android SDK documentation, we're on the main program thread when this gets called so we don't need to use post.
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
}
