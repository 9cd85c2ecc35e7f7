/*
 * Shows info dialog 2 for an item without fetched details. It removes dialog 3, resets and
 * refreshes the info state, takes the title from the item, blanks artist, album, year and
 * shoutcast, uses the URI as description, populates the fields, and marks the dialog as showing
 * before opening it.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable13
        implements Runnable {

    final Audio77087 activity;
    final AudioItem item;

    ShowTrackInfoRunnable13(Audio77087 a, AudioItem ai) {
        activity = a;
        item = ai;
    }

    @Override
    public final void run() {
        // Dialog 3 is cleared first so it does not stay over the info dialog.
        activity.removeDialog(3);
        Audio77087.resetInfoState(activity);

        Audio77087.updateInfoDisplay(activity);

        // set fields
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();

        Audio77087.populateInfoFields(activity);

        // show dialog
        activity.showingTrackInfo = true;
        // showingTrackInfo is set just before this call; the dialog's click and cancel listeners
        // clear it again.
        activity.showDialog(2);
    }
}
