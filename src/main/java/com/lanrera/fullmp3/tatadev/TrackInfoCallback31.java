/*
 * Fills the activity's track info from a finished lookup and opens dialog 2 after removing dialog
 * 3 and hiding progress. Title and URL always come from the requested item, and the status text is
 * always cleared. Null track info leaves artist, album and year empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback31 implements TrackInfoListener2 {
    final Audio77101 activity;
    final AudioItem item;


    TrackInfoCallback31(Audio77101 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }



    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio77101.hideProgress(activity);
        activity.trackInfoTitle = item.getTitle();
        if(trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77101.updateTrackInfoViews(activity);
        // showingTrackInfo is set and resetTrackInfo called before showDialog(2).
        activity.showingTrackInfo = true;
        Audio77101.resetTrackInfo(activity);
        activity.showDialog(2);
    }
}
