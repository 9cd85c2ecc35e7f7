/*
 * Receives stream metadata for one item and turns it into the title and message shown in dialog id
 * 2. First it drops dialog id 3 and hides progress. Artist, album and year are always blanked, and
 * the URL always comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074MetadataListener implements MetadataListener {
   final Audio77074 activity;
   final AudioItem item;

   Audio77074MetadataListener(Audio77074 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamMetadata(StreamMetadata metadata) {
      this.activity.removeDialog(3);
      Audio77074.hideProgress(this.activity);
      // Only the exact StreamMetadata.empty() instance counts as empty. Any other metadata object,
      // even with blank values, takes the full branch.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         // Example: item title "Radio" and stream title "Song" give "Radio", a blank line, then
         // "Song", because two separators are inserted.
         if(metadata.getTitle().length() > 0) {
            this.activity.title = this.item.getTitle() + newline + newline + metadata.getTitle();
         } else {
            this.activity.title = this.item.getTitle();
         }

         // The message has five lines, with no trailing separator: online or offline status,
         // current and total listeners, peak, max, and bitrate. Any non-zero listener status
         // counts as online.
         this.activity.message = (metadata.getListenerStatus() != 0?this.activity.getString(R.string.metadata_status_online):this.activity.getString(R.string.metadata_status_offline)) + newline + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())}) + newline + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + newline + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + newline + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
      } else {
         this.activity.title = this.item.getTitle();
         // Null or empty metadata shows only the item's title with no message.
         this.activity.message = "";
      }

      this.activity.artist = "";
      this.activity.album = "";
      this.activity.year = "";
      this.activity.url = this.item.getUrl();
      Audio77074.loadInfoFields(this.activity);
      this.activity.dialogShown = true;
      Audio77074.clearInfoFields(this.activity);
      this.activity.showDialog(2);
   }
}
