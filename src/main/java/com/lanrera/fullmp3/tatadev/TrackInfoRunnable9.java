/*
 * Shows dialog 2 with only the item's title and URL, every other track info field empty, after
 * removing dialog 3 and hiding progress.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable9 implements Runnable {
    final Audio77101 activity;
    final AudioItem item;


    TrackInfoRunnable9(Audio77101 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio77101.hideProgress(activity);
        // resetTrackInfo runs here before the fields are filled and the views updated, not after.
        Audio77101.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77101.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
