package com.lanrera.fullmp3.tatadev;

/**
 * Opens the track dialog with only title and URL. Every metadata field is left empty, and
 * clearInfoTask runs before the fields are set.
 */
final class ShowTrackDialogRunnable
implements Runnable {
    final Audio77182 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio77182 activity2, AudioItem audioItem) {
        this.activity = activity2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio77182.resetTrackInfo(this.activity);
        Audio77182.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackUrl = this.item.getUrl();
        Audio77182.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
