/*
 * Clears Audio77176's showingTrackInfo flag when a button of the attached dialog is clicked; the
 * which argument is ignored, so every button acts the same.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlaybackOkListener implements DialogInterface.OnClickListener {

    final Audio77176 activity;

    PlaybackOkListener(final Audio77176 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
