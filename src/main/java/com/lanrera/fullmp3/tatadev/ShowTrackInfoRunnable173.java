/*
 * Fills the activity's info fields from the item, then shows dialog 2 in place of dialog 3. Only
 * the title and description come from the item. Artist, album, genre and stream stats are set to
 * empty, so no values from an earlier item remain.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable173 implements Runnable {

    final AudioItem item;
    final Audio77173 activity;

    ShowTrackInfoRunnable173(Audio77173 audio, AudioItem audioItem) {

        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);
        Audio77173.access$4400(activity);
        Audio77173.access$5100(activity);
        String title = item.getTitle();
        activity.infoTitle = title;
        String artist = "";
        activity.infoArtist = artist;
        String album = "";
        activity.infoAlbum = album;
        String genre = "";
        activity.infoGenre = genre;
        String streamStats = "";
        activity.infoStreamStats = streamStats;
        String description = item.getDescription();
        activity.infoDescription = description;
        activity.showTrackInfoDialog();
        // The info fields are filled and showTrackInfoDialog runs before the flag is set and
        // dialog 2 is shown.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
