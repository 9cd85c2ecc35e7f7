/*
 * Updates the Audio77137 playlist screen from audio service broadcasts, acting only while the
 * activity reports its own playlist is playing. For state changes it sets the play/pause buttons,
 * seek bar, time label and action handler and then redraws the list; position broadcasts move the
 * seek bar and time label; now-playing text and error broadcasts replace the title. The activity's
 * view fields may be null, so each is checked before use, and the seek bar is looked up by id only
 * when a Stopped state finds it unset.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77137AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity given to the constructor; all updates go to its fields and methods.
     */
    final Audio77137 activity;

    public Audio77137AudioServiceReceiver(Audio77137 audiolist) {
        this.activity = audiolist;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // While another playlist plays, every action, ERROR included, is ignored.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact constant name; a null or unknown STATE extra throws
                // before the switch.
                switch (PlaybackState.valueOf(newState)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        // Preparing resets to the track start: handler stopped, time label shown,
                        // bar and time at zero.
                        if (this.activity.actionHandler != null && this.activity.timeCurrentView != null) {
                            this.activity.actionHandler.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing leaves the bar position to refreshSeekBar instead of zeroing it.
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.actionHandler != null && this.activity.timeCurrentView != null) {
                            this.activity.actionHandler.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // Stopped may find the seek bar unset, so it is found by id before being
                        // zeroed.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.actionHandler != null && this.activity.timeCurrentView != null) {
                            this.activity.actionHandler.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Blanks the title unless it already shows the no-track string.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the action handler; the other
                        // handled states stop it.
                        if (this.activity.actionHandler != null) {
                            this.activity.actionHandler.start();
                        }
                        break;
                    default:
                        break;
                }

                // The adapter must be a BaseAdapter; it is redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // Without SEEK_POSITION the bar and label go to 0.
                    int currentPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setCurrentTime(TimeFormatter.format(currentPosition));
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                String newStatusText;
                // Example: text "Song" while the service is Stopped and the title is not the
                // no-track string becomes an empty title; null or empty text becomes the no-track
                // string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    newStatusText = nowPlayingText;
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        newStatusText = "";
                    }
                } else {
                    newStatusText = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(newStatusText);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR; TRACK_CHANGED fails the first test and changes nothing.
                String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
