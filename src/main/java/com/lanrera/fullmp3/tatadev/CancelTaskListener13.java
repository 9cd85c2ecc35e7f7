package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancelling the dialog also cancels the pending loadTask.
 */
final class CancelTaskListener13 implements DialogInterface.OnCancelListener 
{
    // ===========================================================
    // Fields
    // ===========================================================

    final PlayerActivity2 audio;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    CancelTaskListener13(PlayerActivity2 audio)
    {
        this.audio = audio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) 
    {
        // With no loadTask, nothing is cleaned up here, neither the state nor the dialogs.
        if (audio.loadTask != null)
        {
            // cancel(true) may interrupt the worker thread. The cleanup below runs without waiting
            // for it to end.
            audio.loadTask.cancel(true);
            
            audio.clearTrackInfoState();
            audio.dismissProgress();
            audio.removeDialog(3);
        }
    }
}
