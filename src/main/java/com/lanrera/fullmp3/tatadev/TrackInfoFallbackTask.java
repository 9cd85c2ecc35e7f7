/*
 * Shows Audio77177's track-info dialog from the item alone, used when no looked-up details are
 * applied. It closes dialog 3, clears and resets the lookup state, takes the title and description
 * from the item, and blanks artist, album, year and the Shoutcast text. It then prepares the
 * dialog, sets showingTrackInfo and shows dialog 2. Here resetTrackInfoState runs before the
 * fields are filled, unlike the callbacks, which reset after preparing the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoFallbackTask implements Runnable {

    final Audio77177 activity;

    final AudioItem item;

    TrackInfoFallbackTask(final Audio77177 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);

        activity.clearTrackInfo();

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
