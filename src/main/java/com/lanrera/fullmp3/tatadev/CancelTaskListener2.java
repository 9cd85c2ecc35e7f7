/*
 * On dialog cancel, a pending info task of the Audio77126 host is cancelled with interruption
 * allowed. The host's clearTrackInfoItem and clearInfoTask helpers then run and dialog 3 is
 * removed; without a task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancels track info fetching with interrupt.
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener 
{
    final Audio77126 host;
    
    CancelTaskListener2(Audio77126 host) {
        this.host = host;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.host.infoTask != null) {
            this.host.infoTask.cancel(true);
            Audio77126.clearTrackInfoItem(host);
            Audio77126.clearInfoTask(host);
            this.host.removeDialog(3);
        }
    }
}
