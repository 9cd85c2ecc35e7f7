package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Handles a failed track-info request on the main thread.
 */
final class TrackInfoErrorRunnable2 implements Runnable 
{
    final Audio77127 host;
    
    TrackInfoErrorRunnable2(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
           // Closes the progress dialog. The info fields and the showing flag are left as they
           // were.
           this.host.removeDialog(3);
           Toast.makeText(this.host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
