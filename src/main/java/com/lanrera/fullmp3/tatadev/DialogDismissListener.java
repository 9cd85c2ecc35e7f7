/*
 * Cancelling the dialog, for example with the back key, clears infoDialogOpen just as a button
 * press does.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        player.infoDialogOpen = false;
        
    }
    
    /*
     * player reference
     */
    
    DialogDismissListener(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
