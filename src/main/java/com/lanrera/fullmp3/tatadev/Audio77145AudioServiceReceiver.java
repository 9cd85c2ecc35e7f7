/*
 * Mirrors AudioService broadcasts onto an Audio77145 screen, but only while the service plays the
 * activity's current playlist; otherwise every broadcast is dropped. State changes switch the play
 * indicator, progress blink, seek bar and title, then redraw the list. Position changes move the
 * seek bar and elapsed time, now-playing text sets the title, and an error message replaces the
 * title. The work is done through static helpers on Audio77145 and the activity's own fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives state change and now playing text events from AudioService. */
public class Audio77145AudioServiceReceiver extends BroadcastReceiver {
  /** The activity. */
  final Audio77145 activity;

  /**
   * Constructs an instance with the specified activity.
   * @param activity the Audio77145 instance.
   */
  public Audio77145AudioServiceReceiver(final Audio77145 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if (activity.isPlayingCurrentPlaylist()) {
      // The following events are handled only when playing the
      // current playlist:
      if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
        // The STATE extra must name a PlaybackState constant. valueOf throws NullPointerException
        // when the extra is missing and IllegalArgumentException for an unknown name.
        final String playbackStateValue =
            intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
        intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

        switch (PlaybackState.valueOf(playbackStateValue)) {
          case Playing:
            activity.updateSeekBar();
            Audio77145.showPlaying(activity, true);
            Audio77145.stopProgressBlink(activity);
            break;
          case Preparing:
            // The track title of a stream may arrive after the
            // Preparing state.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            Audio77145.showPlaying(activity, true);
            Audio77145.stopProgressBlink(activity);
            // Preparing restarts the display from zero, with the seek bar at 0 and the elapsed
            // time at 0:00.
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            Audio77145.showCurrentTime(activity, "0:00");
            break;
          case Paused:
            Audio77145.showPlaying(activity, false);
            // The progress blinks only while paused, and every other state stops the blink.
            Audio77145.startProgressBlink(activity);
            break;
          case Stopped:
            Audio77145.resetSeekBar(activity);
            Audio77145.showPlaying(activity, false);
            Audio77145.stopProgressBlink(activity);

            // On stop the title is cleared, unless it already shows the no-track text, which is
            // kept.
            if (activity.statusText != null
                && !activity.statusText.equals(activity
                    .getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          default:
            break;
        }

        // This runs for every state, including ones the switch ignores, so list rows redraw with
        // the new playback state. The cast requires the list adapter to be a BaseAdapter.
        final BaseAdapter listAdapter = (BaseAdapter) activity
            .getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
        // Update the progress bar.
        if (activity.seekBar != null) {
          // A missing extra gives position 0, and formatTime turns the same value into the
          // elapsed-time label.
          final int position =
              intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          Audio77145.showCurrentTime(activity, Audio77145.formatTime(position));
        }
      } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        // An empty text means no metadata is available.
        String nowPlayingText = intent.getStringExtra(
            "com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
        // Example: "Song A" arriving while the service is Stopped and the title is not the
        // no-track text becomes an empty title. Null or empty text becomes the no-track string.
        if (nowPlayingText != null && nowPlayingText.length() != 0) {
          if (activity.audioService != null
              && activity.audioService.getState() == PlaybackState.Stopped
              && activity.statusText != null
              && !activity.statusText.equals(activity
                  .getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        } else {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        activity.setTrackTitle(nowPlayingText);
      } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
          && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches this branch, because TRACK_CHANGED fails the second test. A null
        // message leaves the title unchanged.
        final String message =
            intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
