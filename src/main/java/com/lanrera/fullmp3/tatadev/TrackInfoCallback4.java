/*
 * Handles a track info reply. It removes dialog 3, clears old info, fills the owner's title from
 * the item and artist, album and year from the reply, blanks the stream text and takes the item
 * description. It then prepares the dialog, sets showingTrackInfo, resets state and shows dialog
 * 2.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Continues after track info arrives: shows detail dialog.
 */
final class TrackInfoCallback4 implements TrackInfoListener2 {
    
    final Audio77127 owner;
    final AudioItem item;
    
    TrackInfoCallback4(Audio77127 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.trackInfoTitle = item.getTitle();
        
        // A null reply still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            this.owner.trackInfoArtist = info.getArtist();
            this.owner.trackInfoAlbum = info.getAlbum();
            this.owner.trackInfoYear = info.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = item.getDescription();
        this.owner.prepareTrackInfoDialog();
        this.owner.showingTrackInfo = true;
        this.owner.resetTrackInfoState();
        this.owner.showDialog(2);
    }
}
