/*
 * Applies audio-service broadcasts to an Audio77084 screen, but only while that screen's playlist
 * is the one playing. State changes set the play buttons, the seek bar and the time blinking,
 * which runs only while paused, and then redraw the list. Position changes move the seek bar and
 * time text, and now-playing text and error messages set the track title. Other actions,
 * TRACK_CHANGED among them, do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77084AudioServiceReceiver extends BroadcastReceiver {

    final Audio77084 activity;

    public Audio77084AudioServiceReceiver(Audio77084 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Checked once per broadcast; when false every action is ignored, so this screen never
        // shows another playlist's progress.
        boolean isCurrentPlaylist = activity.isPlayingThisPlaylist();
        if (isCurrentPlaylist) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // STATE must be a PlaybackState name, since valueOf throws on null or any other
                // text. PLAYER_TYPE is read but its value is not kept.
                PlaybackState playerState = PlaybackState.valueOf(state);
                switch (playerState) {
                    // Preparing shows the service's now-playing text when a service is bound and
                    // zeroes the seek bar and time text.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        // Every state except Paused stops the blinking, so the time blinks only
                        // while a track is paused.
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopTimeBlinking();
                        // Only a title other than the no-track string is blanked, so that string
                        // stays in place after a stop.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlinking();
                        break;

                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startTimeBlinking();
                        break;

                    default:
                        break;
                }

                // Runs for every state, even ones the switch ignores; the cast requires the list
                // adapter to be a BaseAdapter.
                BaseAdapter listAdapter =
                        (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION reads as 0, which puts the seek bar at the start.
                    int offset =
                            intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(offset);
                    String timeText = TimeFormatter.format(offset);
                    activity.setCurrentTime(timeText);
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Example: with text "Song", a Stopped service and a title that is not the
                // no-track string, the title becomes empty; with null or empty text it becomes the
                // no-track string.
                if (text == null ||
                        text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                                PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here, because TRACK_CHANGED fails the first test; a missing
                // message keeps the current title.
                String message =
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }

    }

}
