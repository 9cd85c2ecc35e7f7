/*
 * Fills the activity's track info from a looked-up TrackInfo and shows dialog 2, after removing
 * dialog 3 and clearing the task reference. Title and location come from the item, and shoutcast
 * text is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackDetailsCallback implements TrackInfoListener2 {

  final Audio77167 activity;
  final AudioItem item;

  TrackDetailsCallback(final Audio77167 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {

    activity.removeDialog(3);
    activity.clearTrackInfoTask();

    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, only with blank artist, album and year.
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }

    activity.trackInfoShoutcast = "";

    activity.trackInfoLocation = item.getLocation();
    activity.updateTrackInfoText();

    activity.showingTrackInfo = true;

    // The lookup is ended after the fields and text are in place and before the dialog opens.
    activity.finishTrackInfoLookup();
    activity.showDialog(2);
  }
}
