/*
 * Mirrors audio service broadcasts onto the Audio77090 owner's controls, but only while the owner
 * reports that its playlist is playing. A state change sets the play/pause buttons, current-time
 * display, seek bar and title, then redraws the list. Position broadcasts move the seek bar and
 * time, new now-playing text updates the title, and an error message replaces the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles the broadcast intents sent by the music service.
 */
public class Audio77090AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Owner
     */
    final Audio77090 owner;

    /**
     * Constructor.
     *
     * @param owner   Owner
     */
    public Audio77090AudioServiceReceiver(Audio77090 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts arriving while a different playlist is playing are dropped entirely.
        if (owner.isPlaylistPlaying()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                // Intent has info on state of player
                String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant.
                PlaybackState state = PlaybackState.valueOf(stateString);

                switch (state) {
                case Preparing:
                    // Make sure correct title is showing
                    if (owner.audioService != null) {
                        owner.setTrackTitle(owner.audioService.getNowPlayingText());
                    }

                    owner.updatePlayPauseButtons(true);

                    owner.showCurrentTime();

                    if (owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }

                    // The time text is set here even when seekBar is null, unlike the position
                    // handler, which skips the time without a seek bar.
                    owner.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // Stopped resets through resetSeekBar, while Preparing sets the progress to
                    // zero directly.
                    owner.resetSeekBar();

                    owner.updatePlayPauseButtons(false);

                    owner.showCurrentTime();

                    // Clear the title unless it shows the no-track text
                    if ((owner.statusText != null) && !(owner.statusText.equals(owner.getString(R.string.no_track)))) {
                        owner.setTrackTitle("");
                    }
                    break;

                case Playing:
                    owner.refreshSeekBar();

                    owner.updatePlayPauseButtons(true);

                    owner.showCurrentTime();
                    break;

                case Paused:
                    owner.updatePlayPauseButtons(false);
                    // Paused is the only state that calls startBlinking instead of
                    // showCurrentTime.
                    owner.startBlinking();
                    break;

                default:
                    break;
                }

                // This runs after every state, including those the switch ignores, so the list
                // rows are redrawn on each change.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, neither the progress nor the time text changes.
                if (owner.seekBar != null) {
                    int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);

                    owner.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newTitle;

                newTitle = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls to the no_track string. For example, "A" arriving while
                // the service is Stopped and statusText holds other text becomes "", and "A" in
                // any other state is shown as given.
                if ((newTitle != null) && (newTitle.length() != 0)) {
                    // While stopped, blank the title if it shows something other than the no-track text
                    if ((owner.audioService != null) && (owner.audioService.getState() == PlaybackState.Stopped)
                            && (owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                        newTitle = "";
                    }
                } else {
                    newTitle = owner.getString(R.string.no_track);
                }

                owner.setTrackTitle(newTitle);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches here, and TRACK_CHANGED is not handled. A null
                // message keeps the current title.
                String msg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (msg != null) {
                    owner.setTrackTitle(msg);
                }
            }
        }
    }
}
