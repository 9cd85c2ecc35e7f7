/*
 * Fills the activity's track-info fields from the item plus a TrackInfo. The title and description
 * always come from the item, and the shoutcast text is cleared. It then shows dialog 2 after
 * removing dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoHandler implements TrackInfoListener2 {
    final Audio77131 activity;
    final AudioItem item;

    TrackInfoHandler(Audio77131 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings instead of failing.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        // resetTrackInfoState runs after showingTrackInfo is set and just before showDialog(2).
        this.activity.resetTrackInfoState();
        this.activity.showDialog(2);
    }
}
