package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio77147 audio;

    DismissClickListener2(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears showingTrackInfo; the which argument is ignored.
        audio.showingTrackInfo = false;
    }
}
