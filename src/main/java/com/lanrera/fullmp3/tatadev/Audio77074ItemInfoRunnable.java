/*
 * Fills the info fields from one item with only its title and URL, blanking artist, album, year
 * and message. It then loads them and shows dialog id 2.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074ItemInfoRunnable implements Runnable {
   final Audio77074 activity;
   final AudioItem item;

   Audio77074ItemInfoRunnable(Audio77074 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio77074.hideProgress(this.activity);
      // Unlike the metadata and track-info listeners, fields are cleared before the new values are
      // assigned and loaded.
      Audio77074.clearInfoFields(this.activity);
      this.activity.title = this.item.getTitle();
      this.activity.artist = "";
      this.activity.album = "";
      this.activity.year = "";
      this.activity.message = "";
      this.activity.url = this.item.getUrl();
      Audio77074.loadInfoFields(this.activity);
      // dialogShown is raised before showDialog, so the flag is already true when the dialog is
      // created.
      this.activity.dialogShown = true;
      this.activity.showDialog(2);
   }
}
