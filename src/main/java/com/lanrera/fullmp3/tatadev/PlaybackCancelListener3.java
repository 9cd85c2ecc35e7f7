/*
 * Clears Audio77176's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlaybackCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio77176 activity;

    PlaybackCancelListener3(final Audio77176 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
