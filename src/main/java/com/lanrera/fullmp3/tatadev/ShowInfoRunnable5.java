/*
 * Shows dialog 2 for an item using only its title and URL: removes dialog 3, calls access$4400 and
 * access$5100, blanks the three info lines and the metadata text, calls access$4800, sets
 * dialogShown and then shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowInfoRunnable5 implements Runnable {
    final Audio77067 activity;
    final AudioItem item;
    ShowInfoRunnable5(Audio77067 activity, 
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77067.access$4400(activity);
        Audio77067.access$5100(activity);
        activity.dialogTitle = item.getTitle();
        // Cleared so values left over from an earlier item do not appear in this dialog.
        activity.infoLine1 = "";
        activity.infoLine2 = "";
        activity.infoLine3 = "";
        activity.metadataText = "";
        activity.infoUrl = item.getUrl();
        Audio77067.access$4800(activity);
        activity.dialogShown = true;
        activity.showDialog(2);
    }
}
