package com.lanrera.fullmp3.tatadev;

/**
 * Fills the dialog with only the item's title and URL, leaving artist, album, extra and details
 * empty.
 */
final class ResetInfoTask implements Runnable {
    final Audio77147 audio;
    final AudioItem item;

    ResetInfoTask(Audio77147 activity,
            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio77147.clearPendingFetch(audio);
        Audio77147.resetDialogState(audio);
        audio.nameText = item.getTitle();
        audio.artistText = "";
        audio.albumText = "";
        audio.extraText = "";
        audio.detailsText = "";
        String s = item.getUrl();
        audio.urlText = s;
        Audio77147.refreshDialogFields(audio);
        audio.infoReady = true;
        audio.showDialog(2);
    }
}
