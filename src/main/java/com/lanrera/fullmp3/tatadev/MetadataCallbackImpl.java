/*
 * Receives stream metadata for one item and fills the player's info dialog from it. It removes
 * dialog 3 and resets the info state. It then builds the title text and a five-line statistics
 * block, clears the track fields and stores the item details. Finally it applies the text, marks
 * the dialog open and shows dialog 2. Missing metadata leaves only the item title and empty stream
 * info.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallbackImpl implements MetadataListener {
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        
        // Dialog 3 is removed and the info state reset before any new text is written.
        player.removeDialog(3);
        Audio77161.resetInfoState(player);
        
        // none() is compared by reference and treated like null. Example: item title "Radio" and
        // stream title "Song" give "Radio", a blank line, then "Song"; an empty stream title gives
        // "Radio" alone. Any nonzero online status selects the online string.
        if(metadata != null && metadata != StreamMetadata.none()) {
            
            /*
             * set newline string based on current system
             */
            
            final String newline = System.getProperty("line.separator");
            
            /*
             * check current stream title
             */
            
            if(metadata.getTitle().length() > 0) {
                
                /*
                 * set title with newline
                 */
                
                player.infoText = item.getTitle() + newline + newline + metadata.getTitle();
                
            } else player.infoText = item.getTitle();
            
            /*
             * build stream statistics
             */
            
            player.streamInfo = (metadata.getOnlineStatus() != 0?
                        player.getString(R.string.metadata_status_online)
                    :   player.getString(R.string.metadata_status_offline)) + newline +

                    player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getTotalListeners()) + newline +
                            
                    player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
                    player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
                    player.getString(R.string.metadata_bitrate, metadata.getBitrate());
                    
        } else {
            
            // Without metadata the title is the item's own and the statistics are blank.
            player.infoText = item.getTitle();
            
            player.streamInfo = "";
            
        }
        
        /*
         * no track info
         */
        
        player.trackTitle = "";
        // This path sets no track tags, so values left from an earlier track lookup are wiped.
        player.trackArtist = "";
        player.trackAlbum = "";
        
        /*
         * update item info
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
        
        // infoDialogOpen is set before the views update and the dialog is shown, so both steps see
        // it open.
        Audio77161.updateInfoViews(player);
        
        // Dialog 2 is shown only after applyInfoText, so it opens with the text already stored on
        // the player.
        player.showDialog(2);
        
    }
    
    MetadataCallbackImpl(Audio77161 n, AudioItem a) {
        
        player = n;
        item = a;
        
    }
    
    final Audio77161 player;
    
    /**
     * The item whose title and details head the dialog; it is fixed when the callback is created.
     */
    final AudioItem item;
    
}
