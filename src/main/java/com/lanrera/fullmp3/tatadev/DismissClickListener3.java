package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Used to detect clicks on buttons of Dialogs; dismisses the track info dialog.
final class DismissClickListener3 implements DialogInterface.OnClickListener {

    final Audio77168 audio;

    DismissClickListener3(Audio77168 audio) {
        this.audio = audio;
    }

    // The track info dialog is no longer showing.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which button was pressed is ignored.
        audio.showingTrackInfo = false;
    }

}
