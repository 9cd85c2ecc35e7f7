/*
 * Receives fetched tags for an item and shows them in dialog 2. It closes dialog 3 and resets the
 * info. Title and URI come from the item, artist, album and year from the TrackInfo, and the
 * shoutcast field is blanked. After clearTrackInfoScrollY and setting showingTrackInfo, the info
 * task and fetching state are cleared before the dialog opens.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoLoadedCallback implements TrackInfoListener2 {
   final Audio77083 activity;
   final AudioItem item;

   TrackInfoLoadedCallback(Audio77083 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      Audio77083.resetTrackInfo(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null TrackInfo still opens the dialog, with artist, album and year set to empty strings.
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getUri();
      Audio77083.clearTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      // The task and fetching state are cleared here, once the result has arrived, rather than
      // before the fields are filled.
      Audio77083.clearInfoTask(this.activity);
      Audio77083.clearGettingTrackInfo(this.activity);
      this.activity.showDialog(2);
   }
}
