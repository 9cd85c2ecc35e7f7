package com.lanrera.fullmp3.tatadev;

/**
 * Callback for a track info lookup. It fills the info strings from trackInfo, or blanks them, then
 * shows dialog 2.
 */
final class TrackInfoListener implements TrackInfoListener2
{
  //-----------------------------------------------------------------------
  @Override
  public void onTrackInfo(TrackInfo trackInfo)
  {
    // Whether successful or not, remove the progress dialog.
    activity.removeDialog(3);
    Audio77171.clearTrackInfoTask(activity);

    // Fill in the info dialog fields.
    activity.trackInfoTitle = item.getTitle();
    // Null means the lookup failed. Artist, album and year are blanked so earlier values don't
    // show.
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      // We didn't have any luck, just use what we already know.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // Track lookups have no stream status, so this line is always empty here.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    // Display it.
    Audio77171.resetTrackInfoScroll(activity);
    // DialogCancelListener12 and DialogClickListener11 set this back to false.
    activity.showingTrackInfo = true;

    Audio77171.clearPendingTrackInfoItem(activity);
    activity.showDialog(2);
  }

  //-----------------------------------------------------------------------
  TrackInfoListener(Audio77171 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
  final AudioItem item;
}
