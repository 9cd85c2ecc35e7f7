package com.lanrera.fullmp3.tatadev;

/**
 * Shows dialog 2 with only the item's title and source. Every other field is cleared.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio77131 activity;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio77131 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Audio77131.clearTrackInfo(this.activity);
        // The progress indicator is hidden before the fields are filled, not after.
        Audio77131.hideProgressIndicator(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoSource = this.item.getSource();
        Audio77131.prepareInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
