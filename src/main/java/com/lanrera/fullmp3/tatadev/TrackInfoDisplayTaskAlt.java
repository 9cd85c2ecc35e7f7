/*
 * Displays dialog 2 for an item on Audio77076 using just its title and URL; artist, album, genre
 * and extra info are left empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDisplayTaskAlt implements Runnable {

    final Audio77076 activity;
    final AudioItem item;

    TrackInfoDisplayTaskAlt(Audio77076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77076.clearInfoFields(activity);
        // Views refresh here ahead of the field assignments and infoShowing, an order that differs
        // from the info appliers.
        Audio77076.updateInfoViews(activity);
        activity.trackName = item.getTitle();
        activity.artistName = "";
        activity.albumName = "";
        activity.genre = "";
        activity.extraInfo = "";
        activity.url = item.getUrl();
        Audio77076.prepareInfo(activity);
        activity.infoShowing = true;
        activity.showDialog(2);
    }
}
