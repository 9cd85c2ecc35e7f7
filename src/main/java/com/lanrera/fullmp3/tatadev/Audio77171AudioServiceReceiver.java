/*
 * Keeps the Audio77171 screen's seek bar, time text, play/pause state, blinking indicator, title
 * and list rows in step with the playback service. onReceive dispatches on the action string. A
 * state change runs the steps for that PlaybackState and then redraws the list. A position change
 * moves the seek bar and time text, and now-playing text and error messages set the title. It
 * reads the activity's audioService, seekBar and statusText fields directly.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Passes AudioService broadcasts to the activity; registered in onStart and removed in onStop.
 */
public class Audio77171AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Must be non-null, since onReceive dereferences it on every broadcast without a check.
     */
    final Audio77171 activity;
    
    public Audio77171AudioServiceReceiver(final Audio77171 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts are ignored unless the service holds this activity's playlist, so playback of
        // another playlist does not move these controls.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                // The player type is read, but no branch uses its value.
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (PlaybackState.valueOf(stateName)) {
                    // A track is about to start, so the title comes from the service, the controls
                    // show playing, and the seek bar and time restart at zero before any
                    // POSITION_CHANGED arrives.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio77171.setPlaying(this.activity, true);
                        Audio77171.stopBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Audio77171.showCurrentTime(this.activity, "0:00");
                        break;
                    }
                    // Stopped resets the seek bar, shows the controls as not playing and ends the
                    // blinking.
                    case Stopped: {
                        Audio77171.resetSeekBar(this.activity);
                        Audio77171.setPlaying(this.activity, false);
                        Audio77171.stopBlinking(this.activity);
                        // A no_track title is kept; any other title is cleared on stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Audio77171.shouldTracePlayback();
                        this.activity.updateSeekBar();
                        Audio77171.setPlaying(this.activity, true);
                        Audio77171.stopBlinking(this.activity);
                        break;
                    }
                    // Paused is the only state that starts blinking, and Preparing, Stopped and
                    // Playing all stop it, so the blink marks a paused position.
                    case Paused: {
                        Audio77171.setPlaying(this.activity, false);
                        Audio77171.startBlinking(this.activity);
                        break;
                    }
                    // Any other state skips straight to the list redraw below.
                    default: {
                        break;
                    }
                }
                // Rows are redrawn so their per-track state follows the player.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing SEEK_POSITION extra gives 0, which puts the bar at the start and
                    // sets the time text from formatTime(0).
                    final int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Audio77171.showCurrentTime(this.activity, Audio77171.formatTime(position));
                }
                else {
                    // With no seek bar, the time text is left unchanged as well.
                    Audio77171.shouldTracePosition();
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio77171.shouldTraceNowPlaying();
                String text = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    // Text that arrives after a stop does not restore a title that was already
                    // cleared.
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        // For example, if the service is Stopped and the title still shows an
                        // earlier track name, incoming text becomes empty and the title is
                        // blanked. If the title already shows no_track, the text is applied as
                        // sent.
                        text = "";
                    }
                }
                else {
                    // Missing or empty text shows no_track.
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            }
            else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action) && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // A null message leaves the current title as it is.
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
