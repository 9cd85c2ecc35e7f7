/*
 * Fills the track-info fields from the item alone, with its title and description. Artist, album,
 * year and the shoutcast text are blanked. It then shows dialog 2 after removing dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio77131 activity;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio77131 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // resetTrackInfoState runs here before the fields and showingTrackInfo are set.
        this.activity.resetTrackInfoState();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
