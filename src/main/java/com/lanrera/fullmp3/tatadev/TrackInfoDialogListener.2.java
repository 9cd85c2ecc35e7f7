/*
 * Copies artist, album and year from received track info into the activity's fields, or empty
 * strings when info is null. It then refreshes the view and replaces dialog 3 with dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

// Listener class to show track information once it has been retrieved.
final class TrackInfoDialogListener implements TrackInfoListener2
{
   TrackInfoDialogListener( final Audio77063 activity, final AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo( final TrackInfo info )
   {
      this.activity.removeDialog( 3 );

      Audio77063.clearTrackInfo( this.activity );
      // The title always comes from the item, even when info is present.
      this.activity.trackInfoTitle = this.item.getTitle();

      if ( info != null )
      {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      }
      else
      {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The stream text is always empty on this path.
      this.activity.trackInfoShoutcast = "";

      this.activity.trackInfoUrl = this.item.getUrl();

      Audio77063.updateTrackInfoView( this.activity );
      this.activity.showingTrackInfo = true;

      Audio77063.refreshTrackInfoDialog( this.activity );
      this.activity.showDialog( 2 );
   }

   final Audio77063 activity;
   final AudioItem item;
}
