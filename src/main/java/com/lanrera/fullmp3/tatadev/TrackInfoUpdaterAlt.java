/*
 * Shows track info holding only the title and, as the description, the track URI. It removes
 * dialog 3, clears and resets old info before filling fields, blanks the rest, then prepares and
 * shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdaterAlt implements Runnable {
    final Audio77061 activity;
    final AudioItem track;

    TrackInfoUpdaterAlt(final Audio77061 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.resetTrackInfoState();
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getUri();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
