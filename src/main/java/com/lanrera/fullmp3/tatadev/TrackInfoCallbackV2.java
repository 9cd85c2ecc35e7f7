/*
 * Takes the result of a track info lookup for one AudioItem, fills the Audio77123 track info
 * fields and shows dialog 2. A null TrackInfo leaves artist, album and year empty. The Shoutcast
 * field is always cleared, and the description holds the item URI. resetTrackInfoState runs after
 * prepareTrackInfoDialog and the flag, just before the dialog opens.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, AudioItem, TrackInfo

final class TrackInfoCallbackV2 implements TrackInfoListener2
{

    TrackInfoCallbackV2(Audio77123 owner, AudioItem audioItem)
    {
        player = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
        {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getUri();
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
    }

    final Audio77123 player;
    final AudioItem item;
}
