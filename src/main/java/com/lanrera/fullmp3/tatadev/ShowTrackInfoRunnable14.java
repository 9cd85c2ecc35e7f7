/*
 * Shows track info from the item alone: it removes dialog 3 and runs access$4400 then access$5100.
 * It then takes the title and location from the item and blanks artist, album, year and shoutcast.
 * Finally it runs access$4800, sets showingTrackInfo and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable14 implements Runnable {
    final AudioItem item;
    final Audio77093 activity;

    ShowTrackInfoRunnable14(final Audio77093 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio77093.access$4400(this.activity);
        Audio77093.access$5100(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLocation = this.item.getLocation();
        Audio77093.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
