/*
 * Receives stream metadata for a track and fills the activity's track info fields before showing
 * dialog 2. Dialog 3 is removed and the task reference cleared first. Artist, album and year are
 * always blanked, and location comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback7 implements MetadataListener {

  final Audio77167 activity;
  final AudioItem item;

  MetadataCallback7(final Audio77167 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamMetadata(final StreamMetadata metadata) {

    activity.removeDialog(3);
    activity.clearTrackInfoTask();

    // Null and the shared empty instance, compared by reference, both fall to the plain-title
    // branch.
    if (metadata != null && metadata != StreamMetadata.empty()) {

      final String nl = System.getProperty("line.separator");
      // A non-empty stream title is appended after a blank line, for example "Title", two
      // separators, then the stream title.
      if (metadata.getStreamTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + nl + nl + metadata.getStreamTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }
      // A status of 0 reads as offline and any other value as online; the listener counts, peak,
      // maximum and bitrate follow, one per line.
      activity.trackInfoShoutcast =
        (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) :
          activity.getString(R.string.metadata_status_offline)) + nl + 
        activity.getString(R.string.metadata_current_listeners, 
        metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl + 
        activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl + 
        activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl + 
        activity.getString(R.string.metadata_bitrate, metadata.getBitrate());

    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }

    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";

    activity.trackInfoLocation = item.getLocation();
    activity.updateTrackInfoText();

    activity.showingTrackInfo = true;

    activity.finishTrackInfoLookup();
    activity.showDialog(2);
  }
}
