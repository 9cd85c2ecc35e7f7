package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio77168 audio;

    DismissCancelListener2(Audio77168 audio) {
        this.audio = audio;
    }

    // The track info dialog is no longer showing.
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog must clear this flag, just as a button click does.
        audio.showingTrackInfo = false;
    }

}
