/*
 * Applies fetched track info to Audio77076 and shows dialog 2: the item supplies title and URL,
 * the result supplies artist, album and genre, with blanks for a null result and an empty
 * extraInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoApplierAlt implements TrackInfoListener2 {

    final Audio77076 activity;
    final AudioItem item;

    TrackInfoApplierAlt(Audio77076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio77076.clearInfoFields(activity);
        activity.trackName = item.getTitle();
        if (trackInfo != null) {
            activity.artistName = trackInfo.getArtist();
            activity.albumName = trackInfo.getAlbum();
            activity.genre = trackInfo.getGenre();
        } else {
            activity.artistName = "";
            activity.albumName = "";
            activity.genre = "";
        }
        activity.extraInfo = "";
        activity.url = item.getUrl();
        Audio77076.prepareInfo(activity);
        // The flag is raised before updateInfoViews and showDialog are called.
        activity.infoShowing = true;
        Audio77076.updateInfoViews(activity);
        activity.showDialog(2);
    }
}
