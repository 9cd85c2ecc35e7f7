/*
 * Opens the track-info dialog with only the item's title and description. It removes dialog 3,
 * clears the info and resets the state first, then blanks artist, album, year and the shoutcast
 * text.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoFallbackRunnable implements Runnable {
    
    final Audio77132 activity;
    final AudioItem item;
    
    TrackInfoFallbackRunnable(Audio77132 context, AudioItem item) {
        this.activity = context;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // The reset comes before the fields are assigned, whereas the callback resets after
        // preparing the dialog.
        activity.resetTrackInfoState();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
