/*
 * Shows the track-info dialog for an item using only its title and URI. It drops dialog 3, clears
 * the fields, prepares the dialog, blanks artist, album, year and shoutcast, and then populates
 * and shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable10 implements Runnable {
    final Audio77070 activity;
    final AudioItem item;

    ShowTrackInfoRunnable10(Audio77070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // Here prepareTrackInfoDialog runs before the fields are filled, while the metadata and
        // track-info paths call it after populateTrackInfo.
        this.activity.prepareTrackInfoDialog();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.populateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio77070.DIALOG_TRACK_INFO);
    }
}
