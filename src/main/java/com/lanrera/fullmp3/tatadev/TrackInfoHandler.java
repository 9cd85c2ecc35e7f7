package com.lanrera.fullmp3.tatadev;

/**
 * Shows dialog 2 with artist, album and year from the received tag info. The stream block is
 * always blank.
 */
final class TrackInfoHandler implements TrackInfoListener2 {
    final Audio77131 activity;
    final AudioItem item;

    TrackInfoHandler(Audio77131 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfoReceived(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio77131.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with only the title and source filled.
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
        this.activity.trackInfoSource = this.item.getSource();
        Audio77131.prepareInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77131.hideProgressIndicator(this.activity);
        this.activity.showDialog(2);
    }
}
