/*
 * Clears showingTrackInfo when any dialog button is pressed; the button index is ignored, so every
 * button has the same effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener6 implements android.content.DialogInterface.OnClickListener
{

    final Audio77141 activity;

    DialogClickListener6(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
