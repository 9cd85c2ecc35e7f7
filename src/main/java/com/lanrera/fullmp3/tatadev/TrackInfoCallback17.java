/*
 * Receives looked-up track info for one item and shows it on Audio77177. It closes dialog 3,
 * clears the old fields, and takes the title and description from the item. Artist, album and year
 * come from the info when it isn't null; otherwise they are blanked. The Shoutcast text is always
 * empty. It then prepares the dialog, sets showingTrackInfo, resets the lookup state and shows
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback17 implements TrackInfoListener2 {

    final Audio77177 activity;

    final AudioItem item;

    TrackInfoCallback17(final Audio77177 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {

        activity.removeDialog(3);

        activity.clearTrackInfo();

        activity.trackInfoTitle = item.getTitle();

        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.prepareTrackInfoDialog();

        activity.showingTrackInfo = true;

        activity.resetTrackInfoState();

        activity.showDialog(2);
    }
}
