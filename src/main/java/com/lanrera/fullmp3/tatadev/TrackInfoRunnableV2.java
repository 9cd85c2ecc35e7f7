/*
 * Shows dialog 2 for one AudioItem on Audio77123 without any lookup result. It removes dialog 3,
 * clears the info and resets the lookup state before assigning fields, unlike TrackInfoCallbackV2,
 * which resets last. The title and description come from the item, and the other fields are
 * emptied before prepareTrackInfoDialog runs.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, AudioItem

final class TrackInfoRunnableV2 implements Runnable
{

    TrackInfoRunnableV2(Audio77123 owner, AudioItem audioItem)
    {
        player = owner;
        item = audioItem;
    }

    public final void run()
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.resetTrackInfoState();
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getUri();
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio77123 player;
    final AudioItem item;
}
