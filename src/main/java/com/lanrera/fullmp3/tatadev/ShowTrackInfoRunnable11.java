/*
 * Shows dialog 2 with track info built from the item alone. Dialog 3 is removed, old info is
 * cleared and the view refreshed. Then the title and URI are set, the other fields are emptied,
 * prepareTrackInfo runs and showingTrackInfo is set before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable11 implements Runnable {
    final AudioItem item;
    final Audio77071 activity;

    ShowTrackInfoRunnable11(Audio77071 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updateTrackInfoView();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
