/*
 * On dialog cancel, cancels the activity's current task with interruption allowed, then resets
 * track info, hides progress and removes dialog 3. Without a current task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener11 implements android.content.DialogInterface.OnCancelListener {
    final Audio77101 activity;


    TaskCancelListener11(Audio77101 audio) {
        activity = audio;
    }



    public final void onCancel(DialogInterface dialog) {
        if(activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Audio77101.resetTrackInfo(activity);
            Audio77101.hideProgress(activity);
            activity.removeDialog(3);
        }
    }
}
