/*
 * Turns audio service broadcasts into updates on the Audio77138 list screen: state changes, seek
 * positions, now-playing text and error messages. onReceive first asks the activity whether the
 * service is on its playlist, then dispatches on the action string. It writes to the activity's
 * seek bar, time text, play/pause buttons, ticker helper, title and list adapter. The activity's
 * seekBar field is shared state: when it is null, the Stopped branch looks it up and stores it
 * back on the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Broadcast receiver for AudioService. */
public class Audio77138AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once; every UI update below goes through this activity.
     */
    final Audio77138 activity;

    /**
     * The owner must not be null, because onReceive dereferences it before reading any action.
     */
    public Audio77138AudioServiceReceiver(Audio77138 owner) {
        activity = owner;
    }


    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        boolean partOfPlaylist = activity.isCurrentPlaylistPlaying();

        // Broadcasts are ignored unless this activity's playlist is the one loaded in the service.
        if (partOfPlaylist) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString =
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                int mediaPlayerId =
                        intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

                // The STATE extra must be a PlaybackState name; a missing or unknown value makes
                // valueOf throw.
                switch (PlaybackState.valueOf(playbackStateString)) {
                    case Stopped:
                        // The cached seek bar may be null here, so it is looked up in the layout
                        // and stored on the activity. If the layout has no R.id.seekbar, it stays
                        // null and the reset below is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar =
                                    (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // Stopped resets both the bar and the text to the start, as Preparing
                        // does, so the next track's Playing broadcast begins from zero.
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);
                        // The ticker is stopped only when both the helper and the time view exist.
                        // Without the view, the helper is left running and visibility is
                        // untouched.
                        if (activity.tickerHelper != null
                                && activity.currentTimeView != null) {
                            activity.tickerHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows the no_track text.
                        if (activity.statusText != null
                                && !activity.statusText.equals(
                                        activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    // Preparing sets the title from the service at once instead of waiting for
                    // NOW_PLAYING_TEXT_CHANGED. Without a bound service, the old title stays.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        if (activity.tickerHelper != null
                                && activity.currentTimeView != null) {
                            activity.tickerHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Unlike Stopped, Preparing does not look up a missing seek bar, so with a
                        // null field only the time text resets.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // Playing leaves the bar to the activity's updateSeekBar and does not
                        // reset the time text.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.tickerHelper != null
                                && activity.currentTimeView != null) {
                            activity.tickerHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused checks only the helper, not currentTimeView, before starting the
                        // ticker.
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the timer, and every other state stops it and makes the
                        // current time visible again.
                        if (activity.tickerHelper != null) {
                            activity.tickerHelper.start();
                        }
                        break;
                    // Any other state changes no views, but the adapter below is still notified.
                    default:
                        break;
                }

                // Every state change redraws the rows so their indicators follow the service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                // Ignored until the seek bar has been found.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra yields 0 and moves the bar to the start. For
                    // example, 95000 sets progress 95000 and the text to
                    // TimeFormatter.format(95000).
                    int seekPosition =
                            intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle;

                String extra = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // No extra and an empty string both show the no_track text.
                if (extra == null || extra.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else {
                    trackTitle = extra;
                    // While the service is stopped, a new title is blanked unless the status
                    // already shows no_track.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // For example, while stopped with the title "Song A", new text "Song B"
                        // gives a blank title. If the title shows no_track, "Song B" is shown.
                        trackTitle = "";
                    }
                }

                activity.setTrackTitle(trackTitle);
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // A missing ERROR_MESSAGE leaves the title unchanged. A present one replaces it
                // until the next title update.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
