/*
 * Receives loaded track info for one item and shows it. Dialog 3 is removed, old info is cleared
 * and fields are set from the item and the result. Then prepareTrackInfo runs, the
 * showingTrackInfo flag is set, the view is updated and dialog 2 is shown, in that order.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback23 implements TrackInfoListener2 {
    final AudioItem item;
    final Audio77071 activity;

    TrackInfoCallback23(Audio77071 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearTrackInfo();

        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year empty.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getUri();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoView();
        activity.showDialog(2);
    }
}
