/*
 * Cancel handler that only clears the activity's showingTrackInfo flag when its dialog is
 * cancelled, for example by the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissCancelListener4 implements DialogInterface.OnCancelListener 
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    DismissCancelListener4(Audio77190 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) 
    {
        // Only the flag changes; the stored track info fields stay as they are.
        audio.showingTrackInfo = false;
    }
}
