/*
 * Fills an Audio77063 activity's track info fields from stream metadata and shows dialog 2. With
 * usable metadata, the song title is appended to the item title after a blank line, and a
 * multi-line stream text is built from an online or offline label, listener counts and bitrate.
 * Otherwise only the item title is used and the stream text is empty. Artist, album and year are
 * always cleared, and the URL always comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

// Listener class to show stream metadata once it has been retrieved.
final class StreamInfoListener implements MetadataListener
{
   StreamInfoListener( final Audio77063 activity, final AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamMetadata( final StreamMetadata metadata )
   {
      this.activity.removeDialog( 3 );
      Audio77063.clearTrackInfo( this.activity );

      // Metadata that is the same object as StreamMetadata.empty() is treated like null.
      if ( metadata != null && metadata != StreamMetadata.empty() )
      {
         final String newline = System.getProperty( "line.separator" );

         // Example: item title Radio and song title Hello give Radio, a blank line, then Hello.
         if ( metadata.getSongTitle().length() > 0 )
            this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getSongTitle();
         else
            this.activity.trackInfoTitle = this.item.getTitle();

         final StringBuilder builder = new StringBuilder();

         // Any nonzero status counts as online.
         if ( metadata.getStatus() != 0 )
            builder.append( this.activity.getString( R.string.metadata_status_online ) );
         else
            builder.append( this.activity.getString( R.string.metadata_status_offline ) );

         // Lines are joined with the platform line separator, with none after the last line.
         builder.append( newline );

         builder.append( this.activity.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners() ) );
         builder.append( newline );

         builder.append( this.activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) );
         builder.append( newline );

         builder.append( this.activity.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) );
         builder.append( newline );

         builder.append( this.activity.getString( R.string.metadata_bitrate, metadata.getBitrate() ) );

         this.activity.trackInfoShoutcast = builder.toString();
      }
      else
      {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";

      this.activity.trackInfoUrl = this.item.getUrl();

      Audio77063.updateTrackInfoView( this.activity );
      this.activity.showingTrackInfo = true;
      Audio77063.refreshTrackInfoDialog( this.activity );
      this.activity.showDialog( 2 );
   }

   final Audio77063 activity;
   final AudioItem item;
}
