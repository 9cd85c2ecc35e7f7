/*
 * Builds track-info fields for an Audio77128 owner from a stream metadata reply and then shows the
 * info dialog. Dialog 3 is removed and the owner's refresh state cleared first. Title and status
 * text come from the metadata, artist, album and year are blanked, and the detail comes from the
 * item. The owner's static helpers then show the fields and reset state before dialog 2 opens with
 * showingTrackInfo set.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Receives stream metadata and builds the info dialog body.
 */
final class StreamInfoCallbackAlt implements MetadataListener {
    
    final Audio77128 owner;
    final AudioItem item;
    
    StreamInfoCallbackAlt(Audio77128 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.owner.removeDialog(3);
        Audio77128.clearRefreshState(owner);
        
        if (metadata != null) {
            // Both a null reply and the shared empty instance, checked by reference, leave only
            // the item title and an empty stream text.
            if (metadata != StreamMetadata.empty()) {
                String lineSep = System.getProperty("line.separator");
                
                // A non-empty song title is appended after two line separators, so the title reads
                // item title, blank line, song title.
                if (metadata.getSongTitle().length() > 0) {
                    owner.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
                } else {
                    owner.trackInfoTitle = item.getTitle();
                }
                
                StringBuilder sb = new StringBuilder();
                // Non-zero status gives the online string and zero the offline one. Listener
                // counts, peak, maximum and bitrate follow on separate lines through format
                // resources.
                if (metadata.getStatus() != 0) {
                    sb.append(owner.getString(R.string.metadata_status_online));
                } else {
                    sb.append(owner.getString(R.string.metadata_status_offline));
                }
                sb.append(lineSep);
                sb.append(owner.getString(
                        R.string.metadata_current_listeners,
                        Integer.valueOf(metadata.getCurrentListeners()),
                        Integer.valueOf(metadata.getUniqueListeners())));
                sb.append(lineSep);
                sb.append(owner.getString(
                        R.string.metadata_peak_listeners,
                        Integer.valueOf(metadata.getPeakListeners())));
                sb.append(lineSep);
                sb.append(owner.getString(
                        R.string.metadata_max_listeners,
                        Integer.valueOf(metadata.getMaxListeners())));
                sb.append(lineSep);
                sb.append(owner.getString(
                        R.string.metadata_bitrate,
                        Integer.valueOf(metadata.getBitrate())));
                owner.trackInfoShoutcast = sb.toString();
            } else {
                owner.trackInfoTitle = item.getTitle();
                owner.trackInfoShoutcast = "";
            }
        } else {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        }
        
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        // The detail field is filled from getDetail for this owner type.
        owner.trackInfoDetail = item.getDetail();
        Audio77128.showTrackInfoFields(owner);
        owner.showingTrackInfo = true;
        Audio77128.resetTrackInfoState(owner);
        owner.showDialog(2);
    }
}
