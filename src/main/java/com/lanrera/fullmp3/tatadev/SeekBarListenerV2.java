/*
 * Handles user drags of the Audio77067 seek bar: it seeks the player when canSeek() allows it and
 * updates the time text for the dragged position even when seeking is not allowed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77067 activity;
    SeekBarListenerV2(Audio77067 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress runnable's setProgress calls come with fromUser false and are ignored, so
        // they never cause a seek; a null service ignores drags too.
        if (fromUser && activity.service != null) 
        {
            // jika seekable, posisi dirubah dengan fungsi seek dari audio player
            if (activity.canSeek()) {
                activity.service.seekTo(progress);
            }
        
            // progres berjalan diupdate di luar kondisi canSeek()
            String format = Audio77067.access$3000(progress);
            Audio77067.access$5600(activity, format);
        }
    }
    
    /**
     * Nothing to do on touch start or stop; onProgressChanged does all the work.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    
    }
}
