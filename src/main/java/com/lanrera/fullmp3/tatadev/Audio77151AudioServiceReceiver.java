package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for digesting intents fired from the AudioService object.
 */
public class Audio77151AudioServiceReceiver extends BroadcastReceiver {
	final Audio77151 activity;
	
	/**
	 * Constructors.
	 */
	public Audio77151AudioServiceReceiver(final Audio77151 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();

    	// only react while the service is playing this activity's playlist
    	if (activity.isServicePlayingPlaylist()) {
        	if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
        		final String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
        		intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
        		// valueOf throws on a null or unknown name, so the extra must carry a
        		// PlaybackState constant name.
        		final PlaybackState state = PlaybackState.valueOf(stateName);
				
				// service state logic
				switch (state) {
					// Preparing shows the title and the pause button and zeroes the progress
					// before playback begins.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
			    		// update buttons (this will change play-pause button states to look correct)
			    		activity.updatePlayPauseButtons(true);
			    		
			    		activity.stopProgressTicker();
			    		
			    		if (activity.seekBar != null) {
			    			activity.seekBar.setProgress(0);
			    		}

			    		activity.setTimeCurrent("0:00");
						break;
						
					// Stopped clears the title unless it already shows the no_track text, which
					// then stays.
					case Stopped:
			    		activity.resetSeekBar();

			    		// update buttons
						activity.updatePlayPauseButtons(false);
			    		
			    		activity.stopProgressTicker();
			    		
			    		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			    			activity.setTrackTitle("");
			    		}
						break;
						
					case Playing:
			    		// update player
						activity.updateSeekBar();
						
			    		// update buttons (this will change play-pause button states to look correct)
			    		activity.updatePlayPauseButtons(true);
			    		
			    		activity.stopProgressTicker();
						break;

					// While paused, the ticker blinks the elapsed time.
					case Paused:
			    		// update buttons (this will change pause-play button states to look correct)
			    		activity.updatePlayPauseButtons(false);

			    		activity.startProgressTicker();
						break;
						
					default:
						break;

				}

				// update the list adapter
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				// Rows are refreshed after every state change so they reflect the new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
        	} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
        		// update current position
        		if (activity.seekBar != null) {
            		// The position uses the same units as the seek bar max, which is the service's
            		// duration.
            		final int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
            		activity.seekBar.setProgress(position);
            		activity.setTimeCurrent(TimeFormatter.format(position));
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT"); 

                // Empty text becomes the no_track string. While stopped, incoming text is blanked
                // unless the title already shows no_track.
                if (status != null && status.length() != 0) {
                    // keep the title cleared while the service is stopped
                    final AudioService audioService = activity.audioService;

                    if (audioService != null && audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        status = "";
                    }
                } else {
                    status = activity.getString(R.string.no_track);
                }
        		
        		activity.setTrackTitle(status);
        	} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
        		// nothing to do on track change
        	} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                final String lastError = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");

                if (lastError != null) {
                	activity.setTrackTitle(lastError);
                }
    		}
    	}
	}
}
