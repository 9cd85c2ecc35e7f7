/*
 * Replaces dialog 3 with dialog 2 for one item, showing only its title and path while artist,
 * album, genre and comment are blanked.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTask implements Runnable {
    final Audio77116 activity;
    final AudioItem item;

    ShowTrackInfoTask(Audio77116 audio77116, AudioItem audioItem) {
        this.activity = audio77116;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio77116.clearTrackInfo(this.activity);
        Audio77116.updateTrackView(this.activity);
        this.activity.title = this.item.getTitle();
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.comment = "";
        this.activity.path = this.item.getPath();
        Audio77116.showPlaybackInfo(this.activity);
        // Set to true before the dialog opens; DialogDismissClickListener and
        // PlaybackCancelListener set it back to false.
        this.activity.dialogShowing = true;
        this.activity.showDialog(2);
    }
}
