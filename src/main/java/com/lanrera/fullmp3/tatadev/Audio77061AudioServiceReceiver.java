/*
 * Mirrors the audio service's broadcasts onto the Audio77061 screen it was built with. State
 * changes drive the play buttons, seek bar, time text, autoHide and track title. Position
 * broadcasts move the seek bar, and text or error broadcasts replace the title. Every broadcast is
 * dropped unless isPlayingPlaylist holds, and each parsed state change ends by asking the list
 * adapter to redraw.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77061AudioServiceReceiver extends BroadcastReceiver {
	final Audio77061 activity;
	
	public Audio77061AudioServiceReceiver(final Audio77061 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Turns the STATE extra into a PlaybackState, giving null for a missing extra or for a name
	 * the enum lacks, since valueOf throws IllegalArgumentException on those. onReceive can then
	 * stop instead of crashing. Because valueOf is case-sensitive, "Playing" maps to Playing while
	 * "playing" maps to null.
	 */
	private static PlaybackState parseState(final String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		// Only while isPlayingPlaylist is true does any action reach the views; otherwise all of
		// them, errors included, are ignored.
		if (activity.isPlayingPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				PlaybackState playbackState = parseState(state);
				// A missing or unknown state returns here, so the adapter is not refreshed either.
				if (playbackState == null) {
					return;
				}
				
				switch (playbackState) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayButtons(true);
					// Both views must exist. Stopping autoHide and forcing timeCurrentView visible
					// keeps the time shown; the Paused case starts autoHide again.
					if (activity.autoHide != null && activity.timeCurrentView != null) {
						activity.autoHide.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.autoHide != null) {
						activity.autoHide.start();
					}
					break;
					
				case Stopped:
					// The seek bar reference may still be unset when playback stops, so it is
					// looked up by R.id.seekbar and kept on the activity before it is reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayButtons(false);
					if (activity.autoHide != null && activity.timeCurrentView != null) {
						activity.autoHide.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless statusText is null or already the no_track
					// string.
					String title = activity.statusText;
					if (title != null && !title.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Preparing:
					// Without a bound service the title stays as it was; the buttons still switch
					// to the playing state while preparing.
					if (activity.audioService != null) {
						String playerTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(playerTitle);
					}
					activity.updatePlayButtons(true);
					if (activity.autoHide != null && activity.timeCurrentView != null) {
						activity.autoHide.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				default:
					break;
				}
				// Runs for every state that parsed, including those the switch ignores.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// SEEK_POSITION defaults to 0 when absent. The same value sets the bar and,
					// through TimeFormatter, the time text, so the two stay in step.
					int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to no_track. Text that arrives while the
				// service is Stopped is blanked unless statusText is null or already no_track, the
				// same rule as the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					String statusMessage = activity.statusText;
					if (statusMessage != null && !statusMessage.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged.
				String errMsg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errMsg != null) {
					activity.setTrackTitle(errMsg);
				}
			}
		}
	}
}
