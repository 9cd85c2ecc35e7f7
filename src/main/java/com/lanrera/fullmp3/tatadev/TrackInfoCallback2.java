/*
 * Takes the result of a track info lookup for one AudioItem, fills the Audio77122 track info
 * fields and shows dialog 2. A null TrackInfo leaves artist, album and year empty. The Shoutcast
 * field is always cleared, and the URL always comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122, AudioItem, TrackInfo

final class TrackInfoCallback2 implements TrackInfoListener2
{

    TrackInfoCallback2(Audio77122 audio77122, AudioItem audioitem)
    {
        player = audio77122;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audio77122.access$4400(player);
        player.trackInfoTitle = item.getTitle();
        if (trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        // Audio77122.access$4800 runs only after every field is assigned, and showingTrackInfo is
        // set before dialog 2 opens.
        Audio77122.access$4800(player);
        player.showingTrackInfo = true;
        Audio77122.access$5100(player);
        player.showDialog(2);
    }

    final Audio77122 player;
    final AudioItem item;
}
