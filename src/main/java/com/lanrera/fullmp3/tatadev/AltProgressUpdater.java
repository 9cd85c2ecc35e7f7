/*
 * Copies the service's playback position into the progress bar and elapsed-time text, then reposts
 * the player's progressRunnable after 1000 ms while the service reports playing. When the bar is
 * missing, it asks the player to refresh its view instead.
 */
package com.lanrera.fullmp3.tatadev;

final class AltProgressUpdater implements Runnable {
	final Audio77149 player;

	AltProgressUpdater( Audio77149 p ) {
		this.player = p;
	}

	@Override
	public void run() {
		if( this.player.playerService != null ) {
			if( this.player.progressBar != null ) {
				final int position = this.player.playerService.getPosition();
				// A position of -1 shows 0:00.
				if( position != -1 ) {
					this.player.progressBar.setProgress( position );
					this.player.updateTimeText( this.player.formatTime( position ) );
				} else {
					this.player.progressBar.setProgress( position );
					this.player.updateTimeText( "0:00" );
				}
				if( this.player.playerService.isPlaying() ) {
					this.player.progressBar.postDelayed( this.player.progressRunnable, 1000 );
				}
			} else {
				this.player.refreshPlayerView();
			}
		}
	}
}
