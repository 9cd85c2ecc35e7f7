/*
 * Receives track info for one item and shows it in dialog id 2. First it drops dialog id 3 and
 * hides progress. The title and URL always come from the item, and the message is always blank.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074TrackInfoListener implements TrackInfoListener {
   final Audio77074 activity;
   final AudioItem item;

   Audio77074TrackInfoListener(Audio77074 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      Audio77074.hideProgress(this.activity);
      this.activity.title = this.item.getTitle();
      // A null result blanks artist, album and year instead of keeping values from an earlier
      // lookup.
      if(info != null) {
         this.activity.artist = info.getArtist();
         this.activity.album = info.getAlbum();
         this.activity.year = info.getYear();
      } else {
         this.activity.artist = "";
         this.activity.album = "";
         this.activity.year = "";
      }

      this.activity.message = "";
      this.activity.url = this.item.getUrl();
      Audio77074.loadInfoFields(this.activity);
      // dialogShown is set before showDialog, and clearInfoFields runs only after loadInfoFields
      // has read the new values.
      this.activity.dialogShown = true;
      Audio77074.clearInfoFields(this.activity);
      this.activity.showDialog(2);
   }
}
