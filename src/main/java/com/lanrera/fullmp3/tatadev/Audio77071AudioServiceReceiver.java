/*
 * Mirrors the audio service's broadcasts onto the Audio77071 screen, but only while
 * isPlayingThisPlaylist is true. State changes set the play/pause buttons, seek bar, time text,
 * progress timer and title. The timer is started for Preparing, Stopped and Playing and stopped
 * for Paused. Each state change ends with an adapter redraw.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77071AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio77071 activity;
	
	public Audio77071AudioServiceReceiver(Audio77071 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (activity.isPlayingThisPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold an exact PlaybackState name, because valueOf throws
				// for a null or unknown one.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
				switch (playbackState) {
				case Preparing:
					// Without a bound service the title is left as is. The bar and time reset to 0
					// and "0:00" for the new track.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					// resetSeekBar replaces the inline lookup and reset the other screens do here.
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startProgressTimer();
					// The title is cleared unless statusText is null or already equals no_track.
					if (activity.statusText != null
							&& activity.statusText
									.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();
					break;
				default:
					break;
				}
				
				// Runs after every state, including those the switch ignores.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// SEEK_POSITION defaults to 0. The same value sets the bar and, through
					// TimeFormatter, the time text.
					int seekPos = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Text that arrives while the service is
				// Stopped is blanked unless statusText is null or already no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null 
						&& activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null
							&& activity.statusText
									.equals(activity.getString(R.string.no_track)) == false) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				//nothing to do
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
