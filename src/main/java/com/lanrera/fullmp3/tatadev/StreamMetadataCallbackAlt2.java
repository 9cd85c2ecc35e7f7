/*
 * Metadata callback that builds the stream info dialog for an item on an Audio77089 activity. It
 * clears dialog 3 and the info state, then sets the title and a shoutcast summary from the
 * metadata when usable; otherwise it uses the bare title and an empty summary. Artist, album and
 * year are blanked and trackInfoUrl is taken from the item. Finally it populates the fields, flags
 * the dialog as showing, refreshes the display and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallbackAlt2
        implements MetadataListener {
    final Audio77089 activity;
    final AudioItem item;

    StreamMetadataCallbackAlt2(Audio77089 a, AudioItem ai) {
        activity = a;
        item = ai;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata data) {
        activity.removeDialog(3);
        Audio77089.resetInfoState(activity);

        // check that the metadata is usable
        if ((data != null) && (data != StreamMetadata.empty())) {
            // set title
            String nl = System.getProperty("line.separator");
            // getNowPlaying must not return null, since its length is read next.
            String nowPlaying = data.getNowPlaying();

            // Example: title "Surah" with now-playing "Reciter" gives "Surah", a blank line, then
            // "Reciter"; an empty now-playing leaves just "Surah".
            if (nowPlaying.length() > 0) {
                activity.trackInfoTitle = item.getTitle() + nl + nl + data.getNowPlaying();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }

            // generate shoutcast info
            StringBuilder shoutcast = new StringBuilder();

            // A nonzero online flag chooses the online string, and 0 chooses offline.
            shoutcast.append((data.getOnlineFlag() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(nl);
            // Each summary line ends with the separator except the last bitrate line, giving five
            // lines in all.
            shoutcast.append(activity.getString(R.string.metadata_current_listeners,
                                              Integer.valueOf(data.getCurrentListeners()),
                                              Integer.valueOf(data.getUniqueListeners()))).append(nl);
            shoutcast.append(activity.getString(R.string.metadata_peak_listeners,
                                              Integer.valueOf(data.getPeakListeners()))).append(nl);
            shoutcast.append(activity.getString(R.string.metadata_max_listeners,
                                              Integer.valueOf(data.getMaxListeners()))).append(nl);
            shoutcast.append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(data.getBitrate())));

            activity.trackInfoShoutcast = shoutcast.toString();
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Shared by both branches, so leftover values from an earlier item are always cleared.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // This activity keeps the item's URL in trackInfoUrl rather than a description field.
        activity.trackInfoUrl = item.getUrl();

        // display the info dialog box
        Audio77089.populateInfoFields(activity);
        activity.showingTrackInfo = true;

        Audio77089.updateInfoDisplay(activity);
        activity.showDialog(2);
    }
}
