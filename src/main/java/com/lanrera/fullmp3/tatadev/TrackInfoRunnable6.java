/*
 * Fills the track info from the item alone and shows dialog 2: the title from the item, the
 * description from its URI, and artist, album, year and shoutcast text blank. Dialog 3 is removed
 * and the info state reset first.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable6 implements Runnable {

  final Audio77166 activity;
  final AudioItem item;

  TrackInfoRunnable6(final Audio77166 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {

    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.resetTrackInfoState();

    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getUri();
    // Called after every field is set, so the dialog is built from the new values.
    activity.prepareTrackInfoDialog();

    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
