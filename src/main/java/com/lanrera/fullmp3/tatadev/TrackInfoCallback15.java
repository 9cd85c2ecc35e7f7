/*
 * Fills Audio77164's track info from a TrackInfo result for one item and shows dialog 2 after
 * removing dialog 3. The title and URL come from the item, and the shoutcast text is cleared.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback15 implements TrackInfoListener2 {

    TrackInfoCallback15(Audio77164 a, AudioItem item) {
        activity = a;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio77164.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, not null.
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
        Audio77164.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio77164.access$5100(activity);
        activity.showDialog(2);
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
    final AudioItem item;
}
