/*
 * Track info callback: it removes dialog 3, resets the info state, fills title from the item and
 * artist, album and year from the info (or blanks when null), clears shoutcast, uses the URI as
 * description, populates fields, marks the dialog showing, refreshes and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback27
        implements TrackInfoListener2 {

    final Audio77087 activity;
    final AudioItem item;

    TrackInfoCallback27(Audio77087 a, AudioItem ai) {
        activity = a;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio77087.resetInfoState(activity);

        // get info and display
        activity.trackInfoTitle = item.getTitle();

        // A null info is treated as no details found rather than an error.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Shoutcast text applies only to streams, so it is always blank here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        Audio77087.populateInfoFields(activity);

        activity.showingTrackInfo = true;
        Audio77087.updateInfoDisplay(activity);
        activity.showDialog(2);
    }
}
