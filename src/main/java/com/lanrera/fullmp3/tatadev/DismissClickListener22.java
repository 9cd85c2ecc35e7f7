/*
 * Click handler that clears the activity's showingTrackInfo flag when a button on its dialog is
 * pressed, whichever button it is.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissClickListener22 implements DialogInterface.OnClickListener
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    DismissClickListener22(Audio77190 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // The which argument is ignored, so every button has the same effect.
        audio.showingTrackInfo = false;
    }
}
