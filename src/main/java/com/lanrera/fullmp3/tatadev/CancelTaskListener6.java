/*
 * When its dialog is cancelled, stops the player's refresh task with interruption allowed, updates
 * and resets the info views and state, and removes dialog 3. With no task running it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        if(player.refreshTask != null) {
            
            /*
             * cancel running task
             */
            
            player.refreshTask.cancel(true);
            
            Audio77161.updateInfoViews(player);
            
            Audio77161.resetInfoState(player);
            
            // removeDialog discards the dialog instance, so the next showDialog(3) builds a fresh
            // one.
            player.removeDialog(3);
            
        }
        
    }
    
    /*
     * player reference
     */
    
    CancelTaskListener6(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
