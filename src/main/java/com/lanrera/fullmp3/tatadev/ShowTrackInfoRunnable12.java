/*
 * Fills the activity's track-info fields from one item alone, with no fetched metadata, and shows
 * dialog 2 in place of dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable12 implements Runnable {
    final Audio77086 activity;
    final AudioItem item;

    ShowTrackInfoRunnable12(Audio77086 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Unlike the callbacks, resetTrackInfoState runs here before the fields are filled.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.resetTrackInfoState();
        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and stream text are blanked; the description carries the item's URI.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        // prepareTrackInfoDialog runs after every field is set.
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
