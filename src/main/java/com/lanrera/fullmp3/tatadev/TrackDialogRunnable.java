/*
 * Opens the track-info dialog for one item with only its title and URL. It removes dialog 3,
 * resets the old info and clears the info task before any field is set. Artist, album, year and
 * shoutcast texts are blanked, the texts are prepared, and the shown flag is set before dialog 2
 * is displayed.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackDialogRunnable
implements Runnable {
    final Audio77058 activity;
    final AudioItem item;

    TrackDialogRunnable(Audio77058 activity2, AudioItem audioItem) {
        this.activity = activity2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio77058.resetTrackInfo(this.activity);
        Audio77058.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackUrl = this.item.getUrl();
        Audio77058.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
