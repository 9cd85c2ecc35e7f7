/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, with the player
 * as the Context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    
    @Override
    public final void run() {
        
        // The dialog goes first, so the toast is not shown while dialog 3 is still open.
        player.removeDialog(3);
        
        /*
         * show toast about missing track info
         */
        
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        
    }
    
    ToastErrorRunnable(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
