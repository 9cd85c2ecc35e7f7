/*
 * Mirrors audio-service broadcasts onto the Audio77188 screen while its playlist is the one
 * playing. State changes set the seek bar, time text, play/pause buttons, progress updater and
 * title, then notify the list adapter. Position broadcasts move the seek bar and time text, and
 * now-playing text and error broadcasts set the title. The activity's package-visible fields are
 * used directly and null-checked before each dereference.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77188AudioServiceReceiver extends BroadcastReceiver {
	final Audio77188 activity;

	public Audio77188AudioServiceReceiver(Audio77188 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is ignored unless the activity's own playlist is the one playing, so
		// another screen's playback leaves this one alone.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
	        	// valueOf throws for a null STATE extra or any name that is not a PlaybackState
	        	// constant.
	        	PlaybackState state = PlaybackState.valueOf(stateString);
				switch(state) {
					case Stopped:
						// The seek bar is looked up lazily; if the layout has none it stays null
						// and the reset is skipped.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						// The flag is false for Stopped and Paused and true for Playing and
						// Preparing.
						this.activity.updatePlayPauseButtons(false);
						// The updater is stopped and the time view forced visible only when both
						// exist; Paused is the one state that starts it here.
						if (this.activity.progressUpdater != null) {
							if (this.activity.currentTimeView != null) {
								this.activity.progressUpdater.stop();
								this.activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						String statusText=this.activity.statusText;
						// The title is cleared unless the status text is null or already the
						// no-track string, so a no-track message stays on screen.
						if ((statusText != null) && (!statusText.equals(this.activity.getString(R.string.no_track)))) {
							this.activity.setTrackTitle("");
				        }
						break;
					case Playing:
				            
						// Playing asks the activity to resynchronize the seek bar; later positions
						// arrive through POSITION_CHANGED.
						this.activity.updateSeekBar();
			            this.activity.updatePlayPauseButtons(true);
				        if (this.activity.progressUpdater != null) {
				        	if (this.activity.currentTimeView != null) {
					        	this.activity.progressUpdater.stop();
					        	this.activity.currentTimeView.setVisibility(View.VISIBLE);
				        	}
				        }
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.progressUpdater != null) {
							this.activity.progressUpdater.start();
				        }
						break;
					case Preparing:
						if (this.activity.audioService != null) {
							// Preparing takes the title from the service's current now-playing
							// text.
							String status = this.activity.audioService.getNowPlayingText();
			                this.activity.setTrackTitle(status);
						}
						this.activity.updatePlayPauseButtons(true);
						if (this.activity.progressUpdater != null) {
							if (this.activity.currentTimeView != null) {
								this.activity.progressUpdater.stop();
								this.activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// Unlike Stopped, Preparing does not look the seek bar up when it is null.
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					default:
						break;
				}
		        // Each handled state change ends by notifying the adapter so rows redraw; an
		        // activity without an adapter is skipped.
		        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
		        if (adapter != null) {
		        	adapter.notifyDataSetChanged();
		        }
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION reads as 0, and one value drives both the seek bar and
				// time text; with no seek bar, neither is updated.
				if (this.activity.seekBar != null) {
			        /* Update progress bar */
			    	int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
			    	
					/* Update current time display */
					String currentTime = TimeFormatter.format(position);
					this.activity.setCurrentTime(currentTime);
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String status;
				status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// A missing or empty title falls back to the no-track string.
				if ((status == null) || (status.length() == 0)) {
					status = this.activity.getString(R.string.no_track);
				} else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) &&
					(this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
					// For example, "Track 2" arriving after the service stopped while the status
					// shows "Track 1" becomes an empty title; if the status is null or already the
					// no-track string, "Track 2" is shown.
					status = "";
				}
		        this.activity.setTrackTitle(status);
	        } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				// A null error message leaves the current title in place.
				if (status != null) {
			        this.activity.setTrackTitle(status);
				}
			}
		}
	}
}
