/*
 * Seeks the player's service to the position the user drags the seek bar to and updates the time
 * label. Programmatic progress changes and a missing service are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    
    ProgressSeekListener2(Audio77159 n) {
        
        super();
        player = n;
        
    }
    
    @Override
    public final void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        
        if(fromUser && player.service != null) {
            
            // The label follows the thumb even when seeking is not allowed, so it can show a time
            // playback never jumps to.
            if(player.isSeekAllowed()) player.service.seekTo(progress);
            
            Audio77159.setTimeLabel(player, Audio77159.formatTime(progress));
            
        }
        
    }
    
    /**
     * Touch start and stop do nothing; seeking happens on every progress step of the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar s) {  }
    
    @Override
    public final void onStopTrackingTouch(SeekBar s) {  }
    
    final Audio77159 player;
    
}
