/*
 * Any button press on the dialog clears the player's infoDialogOpen flag, whichever button `which`
 * names.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener9 implements DialogInterface.OnClickListener {
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        player.infoDialogOpen = false;
        
    }
    
    /*
     * player reference
     */
    
    DialogClickListener9(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
