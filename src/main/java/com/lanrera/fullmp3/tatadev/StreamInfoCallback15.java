/*
 * Turns a track-info result for one item into the activity's dialog fields. It removes dialog 3
 * and dismisses loading, then takes the title and image from the item and artist, album and year
 * from the info. It blanks the statistics text, updates the views, raises showingTrackInfo, resets
 * the track-info state and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Callback that fills in the track info dialog with artist, album and year.
 */
final class StreamInfoCallback15 implements TrackInfoListener2 {
    final Audio77104 activity;
    final AudioItem item;

    StreamInfoCallback15(Audio77104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio77104.dismissLoading(activity);

        activity.trackInfoTitle = item.getTitle();

        // A null info blanks artist, album and year instead of failing; the title and image still
        // come from the item.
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
        activity.trackInfoImage = item.getImage();

        // Every field is set before updateTrackInfoViews reads it, and resetTrackInfoState runs
        // just before dialog 2 opens.
        Audio77104.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio77104.resetTrackInfoState(activity);
        activity.showDialog(2);
    }
}
