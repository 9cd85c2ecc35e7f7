/*
 * Clears showingTrackInfo whenever a button of the attached dialog is clicked. The which argument
 * is ignored, so every button behaves the same.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissListener4
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialogInterface, int which)
    {
        activity.showingTrackInfo = false;
    }

    DialogDismissListener4(Audio77092 owner)
    {
        activity = owner;
    }

    final Audio77092 activity;
}
