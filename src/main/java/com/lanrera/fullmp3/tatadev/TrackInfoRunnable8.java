/*
 * Shows the track info dialog for one AudioItem with only the title and URI filled in, and artist,
 * album, year and shoutcast blanked. Unlike TrackInfoCallback29, this calls resetTrackInfoDialog
 * before the fields are assigned, not after refreshTrackInfoDialog.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable8 implements Runnable {
    final Audio77092 activity;
    final AudioItem item;

    TrackInfoRunnable8(Audio77092 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.resetTrackInfoDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        // Refreshing after the fields are set lets dialog id 2 open with this title and URI.
        activity.refreshTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
