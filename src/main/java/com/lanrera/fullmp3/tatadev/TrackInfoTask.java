/*
 * Walks the Audio77061 activity's playlist in the background to keep each track's cache entry,
 * keyed by its URI, in step with the network and the playback service. It then refreshes the list
 * adapter on the UI thread if any entry changed. When the service is bound, entries still marked
 * playing or streaming are stopped unless they are the current item of a matching playlist, and
 * that current item is marked STREAMING, PLAYING or PAUSED. On wifi, queued entries for
 * downloadable items not yet downloaded are sent to download. The activity field has to be set
 * before the task runs, because each step reads through it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask
{
   @Override
   final protected Object doInBackground( final Object ... args )
   {
      // Set by any write to the cache service; it is returned as a Boolean and decides whether the
      // adapter is refreshed.
      boolean updated = false;

      if ( this.activity.playlist != null && this.activity.audioCacheService != null )
      {
         final boolean connected = ConnectivityUtils.isNetworkAvailable();
         final boolean wifiConnected = ConnectivityUtils.isWifiConnected();

         if ( this.activity.audioService != null )
         {
            final Playlist serviceList = this.activity.audioService.getPlaylist();
            // When the lists do not match, the empty item is used, and current-item handling is
            // skipped for every item because currentPlaylist is false.
            final boolean currentPlaylist = this.activity.playlist.matches( serviceList );
            final AudioItem currentItem;
            if ( currentPlaylist )
               currentItem = this.activity.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();

            // Cancellation is checked before each item, and the size is read once at the start.
            for ( int i = 0, c = this.activity.playlist.size(); i < c && ! this.isCancelled(); i++ )
            {
               final AudioItem item = this.activity.playlist.getItem( i );

               if ( item == null )
                  continue;

               final String name = item.getUri();
               final boolean itemMatched = AudioItem.isSame( item, currentItem );

               if ( this.activity.audioCacheService.contains( name ) )
               {
                  final CacheItem cacheItem = this.activity.audioCacheService.getItem( name );

                  // An available entry is marked unavailable when offline, or when
                  // isCached is false for it.
                  if ( cacheItem.isAvailable() )
                  {
                     if ( ! connected || ! Audio77061.isCached( this.activity, name ) )
                     {
                        this.activity.audioCacheService.setAvailable( name, false );
                        updated = true;
                     }
                  }

                  final CacheState itemStatus = cacheItem.getState();

                  // Only wifi triggers downloads; on other connections queued entries stay queued.
                  if ( wifiConnected && itemStatus == CacheState.QUEUED )
                  {
                     // only queue the track for caching if it is remote and the cache info is
                     // incomplete
                     if ( item.isDownloadable() && ! this.activity.audioCacheService.isDownloaded( name ) )
                        this.activity.audioCacheService.download( item.getUri(), false, false );
                  }
                  else if ( itemStatus == CacheState.PLAYING || itemStatus == CacheState.STREAMING )
                  {
                     // Example: after the service moves to the next track, the previous track's
                     // entry still reads PLAYING and is set to STOPPED here, while the new track
                     // is marked below.
                     if ( ! currentPlaylist || ! itemMatched )
                     {
                        this.activity.audioCacheService.setStatus( name, CacheState.STOPPED );
                        updated = true;
                     }
                  }
               }

               // Runs even when the item has no cache entry; it writes nothing if the service is
               // neither playing nor paused.
               if ( currentPlaylist && itemMatched )
               {
                  if ( this.activity.audioService.isPlaying() )
                  {
                     if ( this.activity.audioService.isStreaming() )
                     {
                        this.activity.audioCacheService.setStatus( name, CacheState.STREAMING );
                        updated = true;
                     }
                     else
                     {
                        this.activity.audioCacheService.setStatus( name, CacheState.PLAYING );
                        updated = true;
                     }
                  }
                  else if ( this.activity.audioService.isPaused() )
                  {
                     this.activity.audioCacheService.setStatus( name, CacheState.PAUSED );
                     updated = true;
                  }
               }
            }
         }
         else
         {
            // With no playback service bound, only availability is updated.
            for ( int i = 0, c = this.activity.playlist.size(); i < c && ! this.isCancelled(); i++ )
            {
               final AudioItem item = this.activity.playlist.getItem( i );

               if ( item == null )
                  continue;

               final String name = item.getUri();

               if ( this.activity.audioCacheService.contains( name ) )
               {
                  final CacheItem cacheItem = this.activity.audioCacheService.getItem( name );

                  if ( cacheItem.isAvailable() )
                  {
                     if ( ! connected || ! Audio77061.isCached( this.activity, name ) )
                     {
                        this.activity.audioCacheService.setAvailable( name, false );
                        updated = true;
                     }
                  }
               }
            }
         }
      }

      return ( new Boolean( updated ) );
   }

   @Override
   final protected void onPostExecute( final Object result )
   {
      this.onPostExecute( ( Boolean ) result );
   }

   private void onPostExecute( final Boolean result )
   {
      final boolean updated = result.booleanValue();

      // Nothing is refreshed after cancellation, even if entries were changed.
      if ( ! this.isCancelled() && updated )
      {
         final BaseAdapter playlistAdapter = ( BaseAdapter ) this.activity.getListAdapter();

         if ( playlistAdapter != null )
            playlistAdapter.notifyDataSetChanged();
      }
   }

   @Override
   final protected void onCancelled()
   {
   }

   Audio77061 activity;
}
