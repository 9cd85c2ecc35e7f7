/*
 * Handles a finished TrackInfo lookup for Audio77095. It removes dialog 3, calls access$4400, and
 * takes title and location from the item with an empty shoutcast text. Artist, album and year come
 * from trackInfo or are blank. It then calls access$4800, sets showingTrackInfo, calls access$5100
 * and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoLoadedCallbackAlt implements TrackInfoListener2 {
    final AudioItem item;
    final Audio77095 activity;

    TrackInfoLoadedCallbackAlt(final Audio77095 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio77095.access$4400(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // When trackInfo is null, the dialog still opens, with those three fields empty.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLocation = this.item.getLocation();
        Audio77095.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77095.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
