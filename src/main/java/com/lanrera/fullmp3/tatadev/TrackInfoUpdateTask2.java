/*
 * Shows Audio77176's track-info dialog from the item alone. It closes dialog 3, drops infoTask and
 * trackInfoItem, takes the title and description from the item and blanks the other fields.
 * trackInfoScrollY is set to 0, so a later ScrollToLyricsTask2 run scrolls to the top. It then
 * sets showingTrackInfo and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdateTask2 implements Runnable {

    final Audio77176 activity;

    final AudioItem item;

    TrackInfoUpdateTask2(final Audio77176 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);

        activity.infoTask = null;

        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
