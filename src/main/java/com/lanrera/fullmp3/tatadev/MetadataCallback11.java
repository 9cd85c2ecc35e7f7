/*
 * Turns stream metadata for one AudioItem into the info dialog of Audio77069. It first removes
 * dialog id 3 and clears dialog state, then sets itemName and metadataText from the metadata, or
 * from the item alone when there is none. The three info fields are blanked, the item detail
 * copied, and the fields pushed through updateInfoFields before infoDialogActive is set,
 * prepareInfoDialog runs and dialog id 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback11 implements MetadataListener {
   final Audio77069 audio;
   final AudioItem item;

   MetadataCallback11(Audio77069 activity, AudioItem audioItem) {
      this.audio = activity;
      this.item = audioItem;
   }

   @Override
   public final void onStreamMetadata(StreamMetadata metadata) {
      this.audio.removeDialog(3);
      Audio77069.clearDialogState(this.audio);
      // Both null and the StreamMetadata.empty() instance, compared by reference, mean no
      // metadata: only the name is shown and metadataText is empty.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         int statusRes;
         // Any nonzero status selects the online string; only 0 selects offline.
         if(metadata.getStatus() != 0) {
            statusRes = R.string.metadata_status_online;
         } else {
            statusRes = R.string.metadata_status_offline;
         }

         Object[] listenerArgs = new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())};
         // Five lines joined by the platform line separator: status, current and unique listeners,
         // peak, maximum and bitrate, each formatted by its string resource.
         String details = (new StringBuilder()).append(this.audio.getString(statusRes)).append(separator).append(this.audio.getString(R.string.metadata_current_listeners, listenerArgs)).append(separator).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(separator).append(this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(separator).append(this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
         // A non-empty song title goes after a blank line below the name, e.g. name "Radio" and
         // title "Song" give "Radio", an empty line, then "Song".
         if(metadata.getSongTitle().length() > 0) {
            this.audio.itemName = this.item.getName() + separator + separator + metadata.getSongTitle();
         } else {
            this.audio.itemName = this.item.getName();
         }

         this.audio.metadataText = details;
      } else {
         this.audio.itemName = this.item.getName();
         this.audio.metadataText = "";
      }

      // Track info fields are blanked so values from an earlier track info lookup are not shown
      // with stream metadata.
      this.audio.infoFirst = "";
      this.audio.infoSecond = "";
      this.audio.infoThird = "";
      this.audio.itemDetail = this.item.getDetail();
      Audio77069.updateInfoFields(this.audio);
      this.audio.infoDialogActive = true;
      Audio77069.prepareInfoDialog(this.audio);
      this.audio.showDialog(2);
   }
}
