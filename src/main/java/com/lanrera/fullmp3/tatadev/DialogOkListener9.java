/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is pressed;
 * the button index is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Dialog button click listener.
 */
final class DialogOkListener9 implements DialogInterface.OnClickListener {
    final Audio77104 activity;

    DialogOkListener9(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
