/*
 * On dialog cancel, cancels the activity's load task with interruption, refreshes and resets the
 * info state and removes dialog 3; with no load task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class CancelTaskListener9 implements android.content.DialogInterface.OnCancelListener {

    final Audio77178 activity;

    CancelTaskListener9(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);

            Audio77178.refreshInfoDialog(activity);
            Audio77178.resetInfoFields(activity);
            activity.removeDialog(3);
        }
    }
}
