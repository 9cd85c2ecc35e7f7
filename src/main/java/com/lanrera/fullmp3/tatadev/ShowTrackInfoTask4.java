/*
 * Shows an item's info without fetched tags. It closes dialog 3, resets the info and clears the
 * info task and fetching state. It copies title and URI from the item, blanks the other fields and
 * calls clearTrackInfoScrollY. It then sets showingTrackInfo and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTask4 implements Runnable {
   final Audio77083 activity;
   final AudioItem item;

   ShowTrackInfoTask4(Audio77083 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio77083.resetTrackInfo(this.activity);
      Audio77083.clearInfoTask(this.activity);
      Audio77083.clearGettingTrackInfo(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getUri();
      Audio77083.clearTrackInfoScrollY(this.activity);
      // The flag is set before showDialog(2), so it is already true while the dialog is created.
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
