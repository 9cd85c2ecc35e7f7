/*
 * Reads tag metadata for one audio file descriptor on a background thread and hands a TrackInfo to
 * a listener on the UI thread. doInBackground calls extractMetadata, which builds the result with
 * TrackMetadataBuilder. It returns TrackInfo.empty() when the descriptor is null or the retriever
 * throws. onPostExecute delivers the result only if the task was not cancelled, and onCancelled
 * drops the listener so it gets no later call.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

// Reads track metadata with MediaMetadataRetriever.
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements InfoTask
{

    private TrackInfoListener2 listener;

    public MetadataLoadTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... args) {
    	return extractMetadata(args);
    }
    
    /**
     * At least one argument must be passed, or args[0] throws ArrayIndexOutOfBoundsException. Only
     * the first descriptor is read.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... args) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (args[0] != null) {
            try {
                // Start offset and length let the descriptor refer to a section of a larger file,
                // as an AssetFileDescriptor can.
                metadataRetriever.setDataSource(
                        args[0].getFileDescriptor(),
                        args[0].getStartOffset(),
                        args[0].getLength());
                String title = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // Artist falls back to the album-artist tag when the artist tag is missing. For
                // example, a file with only an album artist reports that name.
                String artist = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String album = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                // Any field can be null when the file lacks that tag; the builder receives the
                // values as they are.
                return new TrackMetadataBuilder()
                        .setTitle(title)
                        .setArtist(artist)
                        .setAlbum(album)
                        .setYear(year)
                        .setDuration(duration)
                        .setGenre(genre)
                        .build();
            } catch (IllegalArgumentException e) {
                // Failures are only logged; control goes through finally and then to
                // TrackInfo.empty().
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs on success and on failure, so the retriever is released before the
                    // result or the empty info is returned.
                    metadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected void onPostExecute(TrackInfo res) {
        // After onCancelled the listener is null, and isCancelled also blocks delivery if cancel
        // came after doInBackground finished.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(res);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null; // release the listener
    }
}
