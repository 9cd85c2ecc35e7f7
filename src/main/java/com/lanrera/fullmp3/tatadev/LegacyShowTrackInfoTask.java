/*
 * Shows an item's info without fetched tags. It closes dialog 3, then resets and refreshes the
 * info state. It takes the title from the item and the description from its URI, blanks artist,
 * album, year and shoutcast, rebuilds the text and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class LegacyShowTrackInfoTask implements Runnable {
   final Audio77084 activity;
   final AudioItem item;

   LegacyShowTrackInfoTask(Audio77084 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio77084.resetTrackInfo(this.activity);
      Audio77084.refreshTrackInfoViews(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getUri();
      Audio77084.updateTrackInfoText(this.activity);
      // The flag is set before showDialog(2), so it is already true while the dialog is created.
      this.activity.trackInfoShowing = true;
      this.activity.showDialog(2);
   }
}
