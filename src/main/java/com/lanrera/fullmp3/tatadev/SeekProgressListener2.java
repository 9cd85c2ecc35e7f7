/*
 * Seek bar listener that handles only changes made by the user: it seeks the audio service when
 * the playlist is playing and always updates the current time label to the chosen progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener 
{	
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    SeekProgressListener2(Audio77190 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
    {
        // Check if the change was made on user's request
        if (fromUser && audio.audioService != null)
        {
            // Seeking happens only while the playlist plays; otherwise dragging just changes the
            // label.
            if (audio.isPlaylistPlaying())
            {
                audio.audioService.seekTo(progress);
            }
            // Runs even when no seek happens, so the label follows the thumb.
            setCurrentTimeFor(progress);
        }      
    }
    
    /**
     * The progress value is passed to TimeFormatter unchanged.
     */
    private void setCurrentTimeFor(int progress)
    {
        audio.setCurrentTime(TimeFormatter.format(progress));
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar bar) { }
    
    @Override
    public void onStopTrackingTouch(SeekBar bar) { }
}
