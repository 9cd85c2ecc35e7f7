/*
 * Shows the info dialog with only the item's own title and details. It removes dialog 3, resets
 * and updates the info views, and clears the track and stream fields. It then applies the text,
 * marks the dialog open and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowInfoRunnable3 implements Runnable {
    
    @Override
    public final void run() {
        
        player.removeDialog(3);
        Audio77161.resetInfoState(player);
        
        // Here the views are updated before the text is set and before infoDialogOpen becomes
        // true; the callback classes do this step after both.
        Audio77161.updateInfoViews(player);
        
        /*
         * get title info
         */
        
        player.infoText = item.getTitle();
        
        player.trackTitle = "";
        player.trackArtist = "";
        player.trackAlbum = "";
        player.streamInfo = "";
        
        /*
         * get item info
         */
        
        player.itemInfo = item.getDetails();
        
        /*
         * apply info text values
         */
        
        Audio77161.applyInfoText(player);
        
        /*
         * show info dialog
         */
        
        player.infoDialogOpen = true;
        
        // Dialog 2 opens after applyInfoText, so it shows the title and details stored just above.
        player.showDialog(2);
        
    }
    
    ShowInfoRunnable3(Audio77161 n, AudioItem i) {
        
        player = n;
        item = i;
        
    }
    
    final Audio77161 player;
    
    final AudioItem item;
    
}
