package com.lanrera.fullmp3.tatadev;

/**
 * Shows dialog 2 with only title and path, clearing every other field.
 */
final class ShowTrackInfoRunnable12 implements Runnable {
    final Audio77085 activity;
    final AudioItem item;

    ShowTrackInfoRunnable12(Audio77085 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Unlike the callbacks, access$5100 runs here before the fields are filled.
        this.activity.removeDialog(3);
        Audio77085.access$4400(this.activity);
        Audio77085.access$5100(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio77085.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
