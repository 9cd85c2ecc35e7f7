/*
 * Removes dialog 3 and shows dialog 2 for one item with only its title and URL set, clearing the
 * three info lines and the metadata text.
 */
package com.lanrera.fullmp3.tatadev;

final class ResetDisplayTask implements Runnable {

    final Audio77178 activity;

    final com.lanrera.fullmp3.tatadev.AudioItem item;

    ResetDisplayTask(Audio77178 activity, com.lanrera.fullmp3.tatadev.AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
            activity.removeDialog(3);
            Audio77178.resetInfoFields(activity);
            // Unlike the listeners, which refresh after preparing, the refresh here runs before
            // the new values are assigned.
            Audio77178.refreshInfoDialog(activity);
            activity.itemName = item.getTitle();
            activity.infoLine1 = "";
            activity.infoLine2 = "";
            activity.infoLine3 = "";
            activity.metadataText = "";
            activity.itemUrl = item.getUrl();

            Audio77178.prepareInfoDialog(activity);
            activity.dialogShowing = true;
            activity.showDialog(2);
    }
}
