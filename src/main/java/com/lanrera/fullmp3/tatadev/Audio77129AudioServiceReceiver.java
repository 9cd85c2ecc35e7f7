/*
 * Applies audio service broadcasts to the Audio77129 playlist screen while that screen's playlist
 * is the one playing. Action names and extra keys come from constants on Audio77129. State changes
 * drive the play/pause buttons, seek bar, time label and buffer indicator, then redraw the list;
 * position, now-playing text and error broadcasts update the seek bar, time label and title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class Audio77129AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity receiving every update; set once by the constructor.
	 */
	final Audio77129 audio;
	
	public Audio77129AudioServiceReceiver(Audio77129 audio) {
		super();
		this.audio = audio;
	}
	
    //
    // Only acts on broadcasts while this playlist is the one playing.
    //
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if (audio.isPlayingThisPlaylist()) {
    		if (Audio77129.PlaybackStateName.equals(action)) {
    			String stateName = intent.getStringExtra(Audio77129.PlaybackStateExtra);
    			intent.getIntExtra(Audio77129.PlayerTypeExtra, 0);
	    		// Throws if the STATE extra is null or not the name of a PlaybackState constant.
	    		PlaybackState newState = PlaybackState.valueOf(stateName);
	    		switch (newState) {
	    		case Preparing:
	    			if (audio.audioService != null) {
	    				audio.setTrackTitle(audio.audioService.getNowPlayingText());
	    			}
	    	    	// Flip from Play to Pause
	    	    	audio.updatePlayPauseButtons(true);
	    	    	// The buffer indicator is started only for Paused and stopped for the other
	    	    	// three states.
	    	    	audio.stopBufferIndicator();
	    	    	if (audio.seekBar != null)
	    	    		audio.seekBar.setProgress(0);
	    	    	audio.setCurrentTime("0:00");
	    			break;
				case Stopped:
					// Stopped uses resetSeekBar, where Preparing zeroes the bar and time inline.
					audio.resetSeekBar();
	    	    	audio.updatePlayPauseButtons(false);
	    	    	audio.stopBufferIndicator();
	    	    	if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
	    	    		audio.setTrackTitle("");
					break;
	    		case Playing:
	    			audio.updateSeekBar();
	    	    	// Flip from Play to Pause
	    	    	audio.updatePlayPauseButtons(true);
	    	    	audio.stopBufferIndicator();
	    			break;
	    		case Paused:
	    	    	// Flip from Pause back to Play
	    	    	audio.updatePlayPauseButtons(false);
	    	    	audio.startBufferIndicator();
	    			break;
	    		default:
	    			break;
	    		}
	    		// Update the display
	    		BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
    		} else if (Audio77129.PositionChangedName.equals(action)) {
    			if (audio.seekBar != null) {
	    			// A broadcast without SEEK_POSITION moves the bar and time label to 0.
	    			int position = intent.getIntExtra(Audio77129.SeekPositionExtra, 0);
	    			audio.seekBar.setProgress(position);
	    			audio.setCurrentTime(TimeFormatter.format(position));
    			}
    		} else if (Audio77129.NowPlayingTextChangedName.equals(action)) {
    			String trackTitle = intent.getStringExtra(Audio77129.NowPlayingTextExtra);
    			// Empty or absent text becomes the no-track string; real text is blanked when the
    			// service is stopped, unless the no-track string is already showing.
    			if (trackTitle == null || trackTitle.length() == 0)
    				trackTitle = audio.getString(R.string.no_track);
    			else if (audio.audioService != null
    					&& audio.audioService.getState() == PlaybackState.Stopped 
    					&& audio.statusText != null 
    					&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
    				trackTitle = "";
    			}
    			audio.setTrackTitle(trackTitle);
    		} else if (Audio77129.TrackChangedName.equals(action)) {
    			// Nothing to do on a track change.
    		} else if (Audio77129.ErrorName.equals(action)) {
    			String errorMessage = intent.getStringExtra(Audio77129.ShowMessageExtra);
    			// A null message keeps the current title.
    			if (errorMessage != null)
	    			audio.setTrackTitle(errorMessage);
    		}
    	}
	}
}
