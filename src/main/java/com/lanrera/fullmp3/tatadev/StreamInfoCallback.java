/*
 * Receives track info for an item and shows it in info dialog 2 after closing dialog 3 and the
 * progress indicator. The title and subtitle come from the item, while artist, album and genre
 * come from the info.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback implements TrackInfoListener2 {
    final Audio77114 activity;
    final AudioItem item;

    StreamInfoCallback(Audio77114 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio77114.dismissProgress(activity);

        this.activity.title = this.item.getTitle();
        // A null result sets the three fields to empty strings, so values from an earlier item
        // never remain.
        if (trackInfo != null) {
            this.activity.artist = trackInfo.getArtist();
            this.activity.album = trackInfo.getAlbum();
            this.activity.genre = trackInfo.getGenre();
        } else {
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
        }

        // Metadata text is cleared on every call.
        this.activity.metadataText = "";
        this.activity.subtitle = this.item.getSubtitle();
        Audio77114.prepareInfoDialog(activity);
        this.activity.infoDialogShown = true;
        Audio77114.updateButtons(activity);
        this.activity.showDialog(2);
    }
}
