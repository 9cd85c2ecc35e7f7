/*
 * Cancel handler for a dialog tied to the activity's loadTask: cancelling the dialog stops that
 * task and clears the partial track info.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener13 implements DialogInterface.OnCancelListener 
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    CancelTaskListener13(Audio77190 audio)
    {
        this.audio = audio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) 
    {
        // With no loadTask nothing happens, so dialog 3 is not removed on this path.
        if (audio.loadTask != null)
        {
            // cancel(true) allows the task's running background thread to be interrupted.
            audio.loadTask.cancel(true);
            
            audio.resetTrackInfoState();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}
