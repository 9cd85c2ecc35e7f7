/*
 * Opens the info dialog of Audio77069 with only the item's name and detail. It removes dialog id
 * 3, clears dialog state and runs prepareInfoDialog, then blanks the info fields and metadataText
 * before calling updateInfoFields, setting infoDialogActive and showing dialog id 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoReloadRunnableV2 implements Runnable {
   final Audio77069 audio;
   final AudioItem item;

   TrackInfoReloadRunnableV2(Audio77069 activity, AudioItem audioItem) {
      this.audio = activity;
      this.item = audioItem;
   }

   public final void run() {
      this.audio.removeDialog(3);
      Audio77069.clearDialogState(this.audio);
      // Unlike in the track info and metadata callbacks, prepareInfoDialog runs here before the
      // fields are filled.
      Audio77069.prepareInfoDialog(this.audio);
      this.audio.itemName = this.item.getName();
      this.audio.infoFirst = "";
      this.audio.infoSecond = "";
      this.audio.infoThird = "";
      this.audio.metadataText = "";
      this.audio.itemDetail = this.item.getDetail();
      Audio77069.updateInfoFields(this.audio);
      this.audio.infoDialogActive = true;
      this.audio.showDialog(2);
   }
}
