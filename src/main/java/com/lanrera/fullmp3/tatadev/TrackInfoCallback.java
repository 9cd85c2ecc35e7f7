/*
 * Handles loaded track info for one item: removes dialog 3, takes title and path from the item and
 * artist, album and genre from the info, leaves comment blank and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio77116 activity;
    final AudioItem item;

    TrackInfoCallback(Audio77116 audio77116, AudioItem audioItem) {
        this.activity = audio77116;
        this.item = audioItem;
    }

    @Override // com.lanrera.fullmp3.tatadev.TrackInfoListener2
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio77116.clearTrackInfo(this.activity);
        this.activity.title = this.item.getTitle();
        // A null TrackInfo still opens the dialog, with the three tag fields blank rather than an
        // error shown.
        if (trackInfo != null) {
            this.activity.artist = trackInfo.getArtist();
            this.activity.album = trackInfo.getAlbum();
            this.activity.genre = trackInfo.getGenre();
        } else {
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
        }
        this.activity.comment = "";
        this.activity.path = this.item.getPath();
        Audio77116.showPlaybackInfo(this.activity);
        this.activity.dialogShowing = true;
        // The view is updated only after showPlaybackInfo has run on the new fields.
        Audio77116.updateTrackView(this.activity);
        this.activity.showDialog(2);
    }
}
