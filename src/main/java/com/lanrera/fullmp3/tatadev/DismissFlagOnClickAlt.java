/*
 * Every button click on the Audio77076 dialog resets infoShowing to false, whatever value which
 * has.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissFlagOnClickAlt implements DialogInterface.OnClickListener {

    final Audio77076 activity;

    DismissFlagOnClickAlt(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoShowing = false;
    }
}
