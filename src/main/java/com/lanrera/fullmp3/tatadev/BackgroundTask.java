package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles each playlist item's cache entry with connectivity and the player's state. It returns
 * whether anything changed.
 */
final class BackgroundTask extends AsyncTask<Object, Object,
	Object> {

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(final Object... parameters) {

		// Keep track of if any changed happen to our cache list
		boolean changed = false;

		// If our cache service or playlist isn't set up yet, there is
		// nothing to iterate over.
		if ((activity.playlist != null)&&
			(activity.audioCacheService != null)) {

			// We'll need reachability to determine if caches should
			// remain active at all
			final boolean reachable = ConnectivityUtils.isNetworkAvailable();
			// Both connectivity checks are read once per run, so a change during the loop is seen
			// only on the next run.
			final boolean onWifi = ConnectivityUtils.isWifiConnected();

			// With a player, the full state sync runs. Without one, only deactivation is checked.
			if (activity.audioService != null) {

				// Check whether our playlist is the one the player has
				final boolean currentPlaylist =
					activity.playlist
						.matches(activity.audioService.getPlaylist());

				// Only valid if our active playlist is the current
				// player playlist.
				final AudioItem currentItem = (currentPlaylist ?
					activity.audioService.getCurrentItem() : AudioItem.empty());

				// Iterate through our playlist and set the playback
				// state and the cache state where necessary.
				final int count = activity.playlist.size();
				for (int i = 0; i < count; ++i) {

					// Check to see if this task has been cancelled.
					if (isCancelled()) {
						// Checked once per item. Changes already made stay, and onPostExecute
						// skips the refresh.
						break;
					}

					// Get each item individually in sequence
					final AudioItem trackItem =
						activity.playlist.getItem(i);
					// Null playlist entries are skipped.
					if (trackItem==null) continue;

					// Cache key of the item and whether it is the
					// player's current item
					final String trackURI = trackItem.getUri();
					// Only meaningful together with currentPlaylist, and the two are always
					// checked together.
					final boolean isCurrentItem =
						AudioItem.isSame(trackItem, currentItem);

					// Verify cache / playback state
					if (activity.audioCacheService.contains(trackURI)) {

						// Get the cache item, verify it
						final CacheItem cacheItem = 
							activity.audioCacheService.getItem(trackURI);

						// Check to see if we need to deactivate the cache
						// item or not
						if ((cacheItem.isAvailable())&&
							((!reachable)||(!activity.isCached(trackURI)))) {

							// Deactivate the cache item
							activity.audioCacheService.setAvailable(trackURI, false);
							// An active entry is deactivated when offline or when the item is no
							// longer active for this activity.
							changed = true;

						}

						// On wifi a queued item may start downloading
						final CacheState cacheState = cacheItem.getState();
						// A download starts only on wifi, from QUEUED, for an auto-download item
						// that isn't downloaded yet.
						if ((onWifi)&&
							(cacheState == CacheState.QUEUED)) {

							// Start the download if the item asks for it
							// and it hasn't been downloaded yet
							if ((trackItem.isDownloadable())&&
								(!activity.audioCacheService
									.isDownloaded(trackURI))) {

								// Starting a download does not set changed.
								activity.audioCacheService
									.download(trackItem.getUri(), false, false);

							}

						} else if ((cacheState == CacheState.PLAYING)||
							(cacheState == CacheState.STREAMING)) {

							// Stop any playing or streaming item that is
							// not the player's current item on the
							// current playlist.
							if ((!currentPlaylist)||(!isCurrentItem)) {

								// Update cache state to stop the
								// download
								activity.audioCacheService
									.setStatus(trackURI, CacheState.STOPPED);
								// A playing or streaming entry that isn't the player's current
								// item is stopped.
								changed = true;

							}
						
						}

					}

					// Keep the cache state of the player's current item
					// in sync with the player.
					if (currentPlaylist&&isCurrentItem) {
						// Runs even if contains() was false above. It runs after the stop check,
						// so the current item ends up PLAYING, STREAMING or PAUSED.
						if (activity.audioService.isPlaying()) {

							if (activity.audioService.isStreaming()) {

								// Update the cache status to match
								activity.audioCacheService
									.setStatus(trackURI, CacheState.STREAMING);

								// changed is set on every run while playing, even when the state
								// already matched, so the list refreshes each run.
								changed = true;

							} else {

								// Update the cache status to match
								activity.audioCacheService
									.setStatus(trackURI, CacheState.PLAYING);

								changed = true;

							}

						} else if (activity.audioService.isPaused()) {

							// Update the cache status to match
							activity.audioCacheService
								.setStatus(trackURI, CacheState.PAUSED);

							// A player that is neither playing nor paused leaves the current
							// item's state as is.
							changed = true;

						}
					}

				}

			} else {

				// Without a player only deactivation needs checking
				final int count = activity.playlist.size();
				// Same loop as above, without any player state.
				for (int i = 0; i < count; ++i) {

					// Check to see if this task has been cancelled.
					if (isCancelled()) {
						break;
					}

					// Get each item individually in sequence
					final AudioItem trackItem =
						activity.playlist.getItem(i);
					if (trackItem==null) continue;

					// Verify exists in cache
					final String trackURI = trackItem.getUri();
					if (activity.audioCacheService
						.contains(trackURI)) {

						// Verify active
						final boolean active = 
							activity.audioCacheService
								.getItem(trackURI).isAvailable();

						// Same deactivation rule as with a player.
						final boolean wasChanged = ((active)&&
							((!reachable)||(!activity.isCached(trackURI))));
						if (wasChanged) {
							// Deactivate the cache item
							activity.audioCacheService
								.setAvailable(trackURI, false);
							changed = true;
						}

					}

				}

			}


		} else if (activity.playlist != null){

			// Nothing to do here
			@SuppressWarnings("unused")
			final AudioCacheService audioCacheService =
				activity.audioCacheService;

		}

		// Indicate if the cache contents have changed or not
		return new Boolean(changed);

	}

	/**
	 * result is the Boolean from doInBackground. true refreshes the list on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(final Object result) {

		// Only notify of any changes if not cancelled.
		if (!isCancelled()) {

			// Make sure our adapter is updated if there are any changes
			// after the fact
			if ((Boolean) result) {
				final BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();
				// The list adapter may be null before the list is set up.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}

		}

	}

	/**
	 * A cancelled run's result is simply dropped.
	 */
	@Override
	protected final void onCancelled() {}

	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio77157 activity;

}
