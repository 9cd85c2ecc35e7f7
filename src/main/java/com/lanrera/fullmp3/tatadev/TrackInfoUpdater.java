/*
 * Shows track info with only the title and the track URL. It removes dialog 3, clears and resets
 * the old info first, blanks the other fields, then prepares the dialog and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdater implements Runnable {
    final Audio77060 activity;
    final AudioItem track;

    TrackInfoUpdater(final Audio77060 activity, final AudioItem track) {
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
        activity.trackInfoUrl = track.getUrl();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
