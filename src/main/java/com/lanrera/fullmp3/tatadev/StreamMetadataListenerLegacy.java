/*
 * Applies stream metadata for one item to the activity's track-info fields and then shows dialog
 * 2. Whether or not data came back, it first removes dialog 3 and hides the refresh spinner.
 * Without data it uses only the item's title and source. Artist, album and year are blanked either
 * way.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataListenerLegacy implements MetadataListener
{
  //-----------------------------------------------------------------------
  @Override
  public void onStreamMetadata(StreamMetadata metadata)
  {
    // Whether successful or not, remove the progress dialog.
    activity.removeDialog(3);
    Audio77058.hideRefreshSpinner(activity);

    // If we obtained metadata, then display it.
    if (metadata != null && metadata != StreamMetadata.empty())
    {
      // Only a non-null result that is not the same instance as StreamMetadata.empty() gets here.
      // Identity is compared, so another empty instance still passes.
      String newLine = System.getProperty("line.separator");

      // Update the metadata fields for the info dialog.
      if (metadata.getSongTitle().length() > 0)
      {
        // With a song title, the item title is followed by a blank line and then the song title.
        // For example, "Station" plus "Hit" gives Station, an empty line, Hit.
        activity.trackInfoTitle = item.getTitle() + newLine +
          newLine + metadata.getSongTitle();
      }
      else
      {
        activity.trackInfoTitle = item.getTitle();
      }
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      // Five lines separated by the system line separator: status as online when getStatus is
      // non-zero, listeners current and unique, peak, max, then bitrate.
      activity.trackInfoShoutcast =
        (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLine +
        activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
        activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine +
        activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine +
        activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
      activity.trackInfoSource = item.getSource();
    }
    else
    {
      // We didn't have any luck, just use what we already know.
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      // Set to empty so earlier statistics are not shown for this item.
      activity.trackInfoShoutcast = "";
      activity.trackInfoSource = item.getSource();
    }

    // Display the streaming metadata.
    Audio77058.showTrackInfoFields(activity);
    // The flag becomes true after showTrackInfoFields and before clearTrackInfoFields. The dialog
    // is shown last.
    activity.showingTrackInfo = true;

    Audio77058.clearTrackInfoFields(activity);
    activity.showDialog(2);
  }

  //-----------------------------------------------------------------------
  StreamMetadataListenerLegacy(Audio77058 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  //-----------------------------------------------------------------------
  final Audio77058 activity;
  final AudioItem item;
}
