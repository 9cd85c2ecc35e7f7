/*
 * Turns the audio service's broadcasts into updates of an Audio77156 activity's controls, reading
 * and writing its seekBar, statusText and audioService fields directly. Each intent is dispatched
 * on its action string: state changes set the play/pause buttons, seek bar, time text and blink,
 * position updates move the seek bar and time label, and now-playing text or error messages become
 * the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Acts only while the service plays this activity's playlist, and ignores every broadcast
 * otherwise. PlaybackState.valueOf throws if the state extra is null or unknown. The list is
 * redrawn after every state change.
 */
public class Audio77156AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Every branch dereferences this reference, so a null activity makes onReceive throw.
	 */
	final Audio77156 activity;
	
	public Audio77156AudioServiceReceiver(Audio77156 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				
				switch (PlaybackState.valueOf(state)) {
				// The title comes from the service only while it is bound. The seek bar and time
				// text are reset so a new track shows zero until position broadcasts arrive.
				case Preparing:
					if (activity.audioService != null) {
						activity.setCustomTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is cleared on stop unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setCustomTitle("");
					}
					break;
				
				// updateSeekBar pulls the position from the activity rather than from this intent.
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
					
				// Only Paused starts the time blink. The other three states stop it, so the blink
				// runs exactly while paused.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
					
				default:
					break;
				}
				
				// getListAdapter must return a BaseAdapter, or the cast throws. A null adapter
				// skips the redraw.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the time text is not updated either. A missing position reads
				// as 0.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, any other text is
				// replaced by "" unless the title already shows the placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && PlaybackState.Stopped == activity.audioService.getState()) {
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setCustomTitle(nowPlayingText);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// A null message keeps the current title. TRACK_CHANGED and any other action match
				// no branch and change nothing.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setCustomTitle(errorMessage);
				}
			}
		}
	}
}
