/*
 * Receives track tags for one item, fills the track-info fields of Audio77086 and swaps dialog 3
 * for dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback26 implements TrackInfoListener2 {
    final Audio77086 activity;
    final AudioItem item;

    TrackInfoCallback26(Audio77086 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty; the title always comes from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // A tag lookup gives no stream text; the description holds the item URI.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        // The reset happens after the flag is set, just before showDialog.
        this.activity.resetTrackInfoState();
        this.activity.showDialog(2);
    }
}
