/*
 * Updates the seek bar and time text of an Audio77063 activity from the playback service position.
 * It reposts itself every second while the service is playing, so the loop ends once playback
 * stops.
 */
package com.lanrera.fullmp3.tatadev;

/** Runnable task that controls the progress/time counter
 */
final class ProgressRunnable implements Runnable
{
   final Audio77063 activity;

   ProgressRunnable( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      if ( this.activity.audioService != null )
      {
         if ( this.activity.seekBar != null )
         {
            final int position = this.activity.audioService.getPosition();

            // A position of -1 is still passed to the seek bar, but the time text shows 0:00.
            if ( position != -1 )
            {
               this.activity.seekBar.setProgress( position );
               Audio77063.setCurrentTime( this.activity, Audio77063.formatTime( position ) );
            }
            else
            {
               this.activity.seekBar.setProgress( position );
               Audio77063.setCurrentTime( this.activity, "0:00" );
            }

            if ( this.activity.audioService.isPlaying() )
               this.activity.seekBar.postDelayed( this.activity.progressRunnable, 1000 );
         }
         else
            Audio77063.refreshControls();
      }
   }
}
