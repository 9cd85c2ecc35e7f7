/*
 * When a dialog is cancelled, stops the activity's pending info task and removes the progress UI;
 * nothing is done when no task exists.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio77125           activity;
    
    DialogCancelTaskListener(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        if (activity.infoTask != null)
        {
            // cancel(true) lets the running worker be interrupted; the task is then cleared, its
            // progress stopped and dialog 3 removed.
            activity.infoTask.cancel(true);
            activity.clearInfoTask();
            activity.stopInfoProgress();
            activity.removeDialog(3);
        }
    }
}
