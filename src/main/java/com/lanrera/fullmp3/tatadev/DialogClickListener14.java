/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whatever the which value
 * is.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener14 implements android.content.DialogInterface.OnClickListener {
    final Audio77101 activity;


    DialogClickListener14(Audio77101 audio) {
        activity = audio;
    }



    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
