/*
 * Brings the cache service's records, keyed by item URI, in line with the activity's playlist on a
 * background thread, and redraws the list when anything changed. Each entry loses its available
 * flag unless the network is up and the activity reports it cached. Queued entries are downloaded
 * only while ConnectivityUtils.isWifiConnected is true and the cache service lacks them. PLAYING
 * or STREAMING marks are reset to STOPPED everywhere except on the service's current item, which
 * then takes STREAMING, PLAYING or PAUSED from the service. Without a playback service only the
 * availability pass runs, and cancellation stops either loop early.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {

  Audio77166 activity;

  @Override
  protected final Object doInBackground(final Object[] params) {

    // Becomes true on any availability or status change and decides whether onPostExecute redraws.
    boolean shouldRefresh = false;
    if (activity.playlist != null && activity.audioCacheService != null) {

      final boolean isConnected = ConnectivityUtils.isNetworkAvailable();
      final boolean allowedDownload = ConnectivityUtils.isWifiConnected();

      if (activity.audioService != null) {

        // Playlist identity is judged by matches(); when that fails, AudioItem.empty() is compared
        // instead of the current item.
        final boolean servicePlayingSamePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        final AudioItem serviceItem =
          servicePlayingSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

        final int size = activity.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {

          final AudioItem item = activity.playlist.getItem(i);
          if (item != null) {

            final String id = item.getUri();
            final boolean itemIsService = AudioItem.isSame(item, serviceItem);

            if (activity.audioCacheService.contains(id)) {

              final CacheItem entry = activity.audioCacheService.getItem(id);

              // Either a missing network or an uncached URI clears availability, so an entry that
              // is cached but offline loses it.
              if (entry.isAvailable() && !(isConnected && activity.isCached(id))) {
                activity.audioCacheService.setAvailable(id, false);
                shouldRefresh = true;
              }

              final CacheState status = entry.getState();
              if (allowedDownload && status == CacheState.QUEUED) {
                // Skips items that are not downloadable or that the cache service already reports
                // as downloaded.
                if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(id)) {
                  activity.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                // When the service is on another playlist, every PLAYING or STREAMING entry here
                // is stopped.
                if (!servicePlayingSamePlaylist || !itemIsService) {
                  activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                  shouldRefresh = true;
                }
              }
            }

            // Applied whether or not contains() found a record for this URI; a service that is
            // neither playing nor paused leaves the status as it is.
            if (servicePlayingSamePlaylist && itemIsService) {

              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                  shouldRefresh = true;
                } else {
                  activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                  shouldRefresh = true;
                }
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                shouldRefresh = true;
              }
            }
          }
        }

      } else {
        // With no playback service, statuses stay untouched and only availability is checked.
        final int size = activity.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {

          final AudioItem item = activity.playlist.getItem(i);
          if (item != null) {

            final String id = item.getUri();
            if (activity.audioCacheService.contains(id)) {

              final CacheItem entry = activity.audioCacheService.getItem(id);
              if (entry.isAvailable() && !(isConnected && activity.isCached(id))) {
                activity.audioCacheService.setAvailable(id, false);
                shouldRefresh = true;
              }
            }
          }
        }
      }
    }

    // Boxed into a Boolean for the untyped AsyncTask result.
    return new Boolean(shouldRefresh);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(final Object result) {

    final Boolean shouldRefresh = (Boolean)result;
    // A cancelled task or an unchanged result skips the redraw.
    if (!isCancelled() && shouldRefresh) {
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
