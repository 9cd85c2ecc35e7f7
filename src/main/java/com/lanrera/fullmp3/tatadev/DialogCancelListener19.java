/*
 * Clears the owning activity's showingTrackInfo flag when the attached dialog is cancelled, for
 * example with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener19
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialogInterface)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener19(Audio77092 owner)
    {
        activity = owner;
    }

    final Audio77092 activity;
}
