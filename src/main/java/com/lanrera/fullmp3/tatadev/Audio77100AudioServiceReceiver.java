/*
 * Dispatches each playback broadcast on its action: STATE_CHANGED sets the title, play/pause
 * buttons, blinking and seek bar, then redraws the list; POSITION_CHANGED moves the seek bar and
 * time label; NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The receiver reads the activity's
 * audioService, seekBar and statusText fields directly and passes the activity to static
 * Audio77100 helpers for the rest.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the transport UI from AudioService broadcasts, ignoring all of them unless the service
 * holds this activity's playlist.
 */
public class Audio77100AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Owning screen, set once in the constructor; each broadcast reads and writes its fields.
     */
    final Audio77100 activity;

    public Audio77100AudioServiceReceiver(Audio77100 owner) {
        super();
        this.activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check comes before any action test, so error messages and position updates for other
        // playlists are dropped as well.
        if (this.activity.isPlaylistServicePlaying()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws for null or
                // unknown names.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing rewinds the bar to 0 and the label to "0:00" before any position
                    // broadcast arrives; the title is taken from the service only when it is
                    // bound.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio77100.updatePlayPause(this.activity, true);
                        Audio77100.stopBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Audio77100.setCurrentTime(this.activity, "0:00");
                        break;
                    // The title is cleared unless it already shows R.string.no_track.
                    case Stopped:
                        Audio77100.resetSeekBar(this.activity);
                        Audio77100.updatePlayPause(this.activity, false);
                        Audio77100.stopBlinking(this.activity);
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing re-reads the seek bar from the activity instead of using an extra,
                    // so the bar catches up after a pause or a new track.
                    case Playing: {
                        Audio77100.shouldRefreshOnPlay();
                        this.activity.refreshSeekBar();
                        Audio77100.updatePlayPause(this.activity, true);
                        Audio77100.stopBlinking(this.activity);
                        break;
                    }
                    // Only Paused starts the blinking; Preparing, Stopped and Playing all stop it.
                    case Paused:
                        Audio77100.updatePlayPause(this.activity, false);
                        Audio77100.startBlinking(this.activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the playing marker follows the
                // service.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek bar and time are moved only while the seek bar is cached; onStop sets it to
                // null.
                if (this.activity.seekBar != null) {
                    // A broadcast without SEEK_POSITION gets 0, so it rewinds the bar and shows
                    // formatTime(0).
                    int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    Audio77100.setCurrentTime(this.activity, Audio77100.formatTime(seekPosition));
                } else {
                    Audio77100.isSeekBarRequired();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio77100.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Empty text shows R.string.no_track. A stopped service blanks new text unless the
                // title already shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Example: service Stopped, title "Song A", new text "Song B" gives ""; with
                    // the title null or already no_track, "Song B" is shown.
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED and unknown actions do nothing,
                // and a null message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
