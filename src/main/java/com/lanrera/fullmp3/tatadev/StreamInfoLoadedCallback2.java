/*
 * Receives stream metadata for an item and shows it in dialog 2 after closing dialog 3. When
 * metadata is present, the stream title is added below the item title and a multi-line status
 * block goes into trackInfoShoutcast. Otherwise only the item title is used and the block is
 * empty. Artist, album and year are always blanked, and the description is the item URI.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoLoadedCallback2 implements MetadataListener {
   final Audio77084 activity;
   final AudioItem item;

   StreamInfoLoadedCallback2(Audio77084 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamMetadata(StreamMetadata info) {
      this.activity.removeDialog(3);
      Audio77084.resetTrackInfo(this.activity);
      // Both null and the emptyMetadata() instance, compared by reference, count as no metadata.
      if(info != null && info != StreamMetadata.emptyMetadata()) {
         // Lines are joined with the platform line separator. For example, item title Radio with
         // stream title Song gives Radio, a blank line, then Song.
         String content = System.getProperty("line.separator");
         // An empty stream title leaves the title as the item title alone.
         if(info.getStreamTitle().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + content + content + info.getStreamTitle();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         // Status 0 reads as offline and any other value as online. One line each follows for
         // current and unique listeners, peak listeners, max listeners and bitrate.
         this.activity.trackInfoShoutcast = (info.getStatus() != 0?this.activity.getString(R.string.metadata_status_online):this.activity.getString(R.string.metadata_status_offline)) + content + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + content + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + content + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + content + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getUri();
      Audio77084.updateTrackInfoText(this.activity);
      this.activity.trackInfoShowing = true;
      // The views are refreshed only after all fields and the flag are set, just before the dialog
      // opens.
      Audio77084.refreshTrackInfoViews(this.activity);
      this.activity.showDialog(2);
   }
}
