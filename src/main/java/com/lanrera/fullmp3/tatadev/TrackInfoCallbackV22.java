/*
 * Fills the info dialog of Audio77069 from a TrackInfo result for one AudioItem. It removes dialog
 * id 3 and clears dialog state, then sets the name, the three info fields, an empty metadataText
 * and the item detail. It then calls updateInfoFields, sets infoDialogActive and runs
 * prepareInfoDialog before showing dialog id 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackV22 implements TrackInfoListener2 {
   final Audio77069 audio;
   final AudioItem item;

   TrackInfoCallbackV22(Audio77069 activity, AudioItem audioItem) {
      this.audio = activity;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      Audio77069.clearDialogState(this.audio);
      this.audio.itemName = this.item.getName();
      // A null result still opens the dialog, with the three info fields empty.
      if(info != null) {
         this.audio.infoFirst = info.getInfoFirst();
         this.audio.infoSecond = info.getInfoSecond();
         this.audio.infoThird = info.getInfoThird();
      } else {
         this.audio.infoFirst = "";
         this.audio.infoSecond = "";
         this.audio.infoThird = "";
      }

      // Emptied so earlier stream metadata is not shown next to track info.
      this.audio.metadataText = "";
      this.audio.itemDetail = this.item.getDetail();
      Audio77069.updateInfoFields(this.audio);
      this.audio.infoDialogActive = true;
      Audio77069.prepareInfoDialog(this.audio);
      this.audio.showDialog(2);
   }
}
