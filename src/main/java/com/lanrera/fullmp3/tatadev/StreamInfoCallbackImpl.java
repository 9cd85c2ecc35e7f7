/*
 * Fills the info dialog from track tags delivered for one item. The title text comes from the
 * item, while title, artist and album come from TrackInfo when it is present and are empty
 * otherwise. Stream statistics are blanked, then the text is applied and dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallbackImpl implements TrackInfoListener2 {
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        
        // This starts like the metadata callbacks: dialog 3 is removed and the info state is reset
        // before new values are stored.
        player.removeDialog(3);
        Audio77161.resetInfoState(player);
        
        /*
         * get title info
         */
        
        player.infoText = item.getTitle();
        
        /*
         * check received track info
         */
        
        if(info != null) {
            
            // The three tag getters' results are stored directly.
            player.trackTitle = info.getTitle();
            player.trackArtist = info.getArtist();
            player.trackAlbum = info.getAlbum();
            
        } else {
            
            /*
             * no values
             */
            
            player.trackTitle = "";
            player.trackArtist = "";
            player.trackAlbum = "";
            
        }
        
        /*
         * set default empty stream info
         */
        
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
        
        // infoDialogOpen is already true when the views update and dialog 2 is shown.
        Audio77161.updateInfoViews(player);
        
        player.showDialog(2);
        
    }
    
    StreamInfoCallbackImpl(Audio77161 n, AudioItem a) {
        
        player = n;
        item = a;
        
    }
    
    final Audio77161 player;
    
    final AudioItem item;
    
}
