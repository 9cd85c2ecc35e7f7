/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text; it must run on a
 * thread with a Looper, as Toast requires.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable6 implements Runnable {
    final Audio77067 activity;
    
    ErrorToastRunnable6(Audio77067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() { 
        // remove loading dialog
        activity.removeDialog(3);
        
        // show toast notification error
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
