/*
 * Removes dialog 3 and clears earlier info, then resets track-info state before filling the
 * fields. The owner gets the item's title and description, with artist, album, year and stream
 * text blanked. The dialog is then prepared from those fields, showingTrackInfo is set, and dialog
 * 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Shows the track info dialog with only the item's own title and detail.
 */
final class ShowTrackInfoRunnable implements Runnable {
    
    final Audio77127 owner;
    final AudioItem item;
    
    ShowTrackInfoRunnable(Audio77127 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        
        this.owner.resetTrackInfoState();
        this.owner.trackInfoTitle = item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = item.getDescription();
        this.owner.prepareTrackInfoDialog();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
