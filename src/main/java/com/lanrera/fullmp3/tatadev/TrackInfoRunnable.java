/*
 * Shows dialog 2 for one AudioItem on Audio77122 without any lookup result. It removes dialog 3,
 * calls access$4400 and access$5100, and then takes the title and URL from the item. Artist,
 * album, year and Shoutcast are emptied, and access$4800 runs before the flag is set.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122, AudioItem

final class TrackInfoRunnable implements Runnable
{

    TrackInfoRunnable(Audio77122 audio77122, AudioItem audioitem)
    {
        player = audio77122;
        item = audioitem;
    }

    public final void run()
    {
        player.removeDialog(3);
        Audio77122.access$4400(player);
        Audio77122.access$5100(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        Audio77122.access$4800(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio77122 player;
    final AudioItem item;
}
