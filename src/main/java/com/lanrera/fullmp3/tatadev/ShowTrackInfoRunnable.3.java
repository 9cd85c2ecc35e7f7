/*
 * Fills the track info with only the item's title and URL, clearing artist, album, year and stream
 * text. It then replaces dialog 3 with dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

// Runnable class to show the track information dialog on the UI thread.
final class ShowTrackInfoRunnable implements Runnable
{
   ShowTrackInfoRunnable( final Audio77063 activity, final AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run()
   {
      this.activity.removeDialog( 3 );

      Audio77063.clearTrackInfo( this.activity );
      Audio77063.refreshTrackInfoDialog( this.activity );
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getUrl();

      Audio77063.updateTrackInfoView( this.activity );
      // The flag and fields are set before showDialog, which in Android builds and shows the
      // dialog at once.
      this.activity.showingTrackInfo = true;
      this.activity.showDialog( 2 );
   }

   final Audio77063 activity;
   final AudioItem item;
}
