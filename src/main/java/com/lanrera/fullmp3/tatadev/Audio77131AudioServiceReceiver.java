/*
 * Mirrors the audio service's playback broadcasts onto the Audio77131 activity's seek bar, elapsed
 * time, play/pause buttons, track title and list. A state change picks one switch case that resets
 * or advances these controls, and the list adapter then redraws. Position, now-playing text and
 * error broadcasts each update a single control. It reads and writes the activity's fields
 * directly and null-checks most of them before use.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77131AudioServiceReceiver extends BroadcastReceiver {
		final Audio77131 activity;

	public Audio77131AudioServiceReceiver(Audio77131 activity) {
		this.activity = activity;
	}

		/**
		 * Every broadcast is ignored unless the service is playing this activity's playlist.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
				Audio77131 thisActivity = activity;
				String action = intent.getAction();
				// All actions sit behind this check, error messages included, so a broadcast about
				// another playlist changes nothing on screen.
				if (thisActivity.isPlayingCurrentPlaylist()) {
						if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
								String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
								int playerType = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

								// A missing or unknown state name returns before the adapter
								// refresh, so the list is redrawn only for recognised states.
								if (stateName == null) {
										return;
								}

								PlaybackState state;
								try {
										state = PlaybackState.valueOf(stateName);
								} catch (IllegalArgumentException e) {
										return;
								}

								switch (state) {
								case Stopped:
										if (thisActivity.seekBar == null) {
												// Only this case fetches the seek bar again when the
												// field is null; the other cases and
												// POSITION_CHANGED just skip it.
												thisActivity.seekBar = (SeekBar) thisActivity.findViewById(R.id.seekbar);
										}

										if (thisActivity.seekBar != null) {
												thisActivity.seekBar.setProgress(0);
										}

										thisActivity.setCurrentTime("0:00");
										thisActivity.updatePlayPauseButtons(false);

										if (thisActivity.actionHandler != null && thisActivity.currentTimeView != null) {
												// The handler is stopped and the time view made
												// visible only when both fields are non-null; if
												// either is null, neither step runs.
												thisActivity.actionHandler.stop();
												thisActivity.currentTimeView.setVisibility(View.VISIBLE);
										}

										// On stop the title is blanked unless it already shows the
										// no_track text.
										if (thisActivity.statusText != null
												&& !thisActivity.statusText.equals(thisActivity.getString(R.string.no_track))) {
												thisActivity.setTrackTitle("");
										}
										break;

								case Preparing:
										if (thisActivity.audioService != null) {
												// The title is taken from the service at this point
												// instead of waiting for a text broadcast; with no
												// service bound, the old title stays.
												thisActivity.setTrackTitle(thisActivity.audioService.getNowPlayingText());
										}
										thisActivity.updatePlayPauseButtons(true);

										if (thisActivity.actionHandler != null && thisActivity.currentTimeView != null) {
												thisActivity.actionHandler.stop();
												thisActivity.currentTimeView.setVisibility(View.VISIBLE);
										}

										if (thisActivity.seekBar != null) {
												// Progress and time restart from zero for the new
												// track, and later POSITION_CHANGED broadcasts move
												// them on.
												thisActivity.seekBar.setProgress(0);
										}

										thisActivity.setCurrentTime("0:00");
										break;

								case Playing:
										thisActivity.updateSeekBar();
										thisActivity.updatePlayPauseButtons(true);

										if (thisActivity.actionHandler != null && thisActivity.currentTimeView != null) {
												thisActivity.actionHandler.stop();
												thisActivity.currentTimeView.setVisibility(View.VISIBLE);
										}
										break;

								case Paused:
										thisActivity.updatePlayPauseButtons(false);

										if (thisActivity.actionHandler != null) {
												// Unlike the other cases, this one does not force
												// the time view's visibility and keeps the seek
												// position.
												thisActivity.actionHandler.start();
										}
										break;

								default:
										break;
								}

								// The cast assumes the activity's list adapter is a BaseAdapter;
								// the redraw lets the rows reflect the new state.
								BaseAdapter adapter = (BaseAdapter) thisActivity.getListAdapter();
								if (adapter != null) {
										adapter.notifyDataSetChanged();
								}
						} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
								// Position updates are skipped after onStop has nulled the seek
								// bar.
								if (thisActivity.seekBar != null) {
										// A broadcast without the extra moves both the bar and the
										// time back to position 0.
										int value = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
										thisActivity.seekBar.setProgress(value);
										thisActivity.setCurrentTime(TimeFormatter.format(value));
								}
						} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
								String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
								// Empty text becomes no_track. While the player is stopped,
								// incoming text blanks the title unless it already shows no_track.
								if (message == null || message.length() == 0) {
										// For example, a null or "" text shows the no_track string
										// instead of an empty title.
										message = thisActivity.getString(R.string.no_track);
								} else {
										if (thisActivity.audioService != null
												&& thisActivity.audioService.getState() == PlaybackState.Stopped
												&& thisActivity.statusText != null
												&& !thisActivity.statusText.equals(thisActivity.getString(R.string.no_track))) {
												message = "";
										}
								}

								thisActivity.setTrackTitle(message);
						} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
						} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
								String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
								// An error broadcast without a message leaves the current title
								// unchanged.
								if (message != null) {
										thisActivity.setTrackTitle(message);
								}
						}
				}
		}
}
