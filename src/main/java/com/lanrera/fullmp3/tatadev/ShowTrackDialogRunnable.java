package com.lanrera.fullmp3.tatadev;

/**
 * Opens the track dialog with only title and URL. Every metadata field is left empty, and
 * resetTrackInfoState runs before the fields are set.
 */
final class ShowTrackDialogRunnable
implements Runnable {
    final Audio77182 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio77182 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio77182.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfo();
        this.activity.resetTrackInfoState();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio77182.DIALOG_TRACK_INFO);
    }
}
