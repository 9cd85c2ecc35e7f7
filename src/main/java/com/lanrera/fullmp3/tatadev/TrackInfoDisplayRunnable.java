/*
 * Shows the info dialog for an item using only what the item carries. It removes dialog 3, clears
 * the track-info task and pending item, sets title and description, blanks the remaining fields
 * and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDisplayRunnable implements Runnable
{
  //-----------------------------------------------------------------------
  public void run()
  {
    // Just display the track info we intend to play.
    activity.removeDialog(3);
    Audio77171.clearTrackInfoTask(activity);
    Audio77171.clearPendingTrackInfoItem(activity);

    // Display the track info fields.
    activity.trackInfoTitle = item.getTitle();
    // Blanked so values from an earlier lookup do not appear for this item.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio77171.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;

    activity.showDialog(2);
  }

  //-----------------------------------------------------------------------
  TrackInfoDisplayRunnable(Audio77171 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
  final AudioItem item;
}
