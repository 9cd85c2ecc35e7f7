/*
 * Fills the activity's track info from a TrackInfo result and shows it. After removing dialog 3
 * and clearing old info, the title and URI come from the track, artist, album and year come from
 * the result or are blank when it is null, and the stream status is empty. The dialog is then
 * prepared and dialog 2 shown.
 */
package com.lanrera.fullmp3.tatadev;

final class SimpleMetadataCallback implements TrackInfoListener2 {
    final Audio77061 activity;
    final AudioItem track;

    SimpleMetadataCallback(final Audio77061 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = track.getTitle();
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
        activity.trackInfoDescription = track.getUri();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
