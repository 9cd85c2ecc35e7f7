/*
 * Reacts to the playlist manager's broadcasts for the Audio77131 activity. A loaded or expanded
 * result replaces the activity's playlist with the manager's shared one, reapplies the stored
 * repeat and play-order settings, reconciles it with the audio service's playlist and redraws the
 * list. A failed load falls back to expanding, and an expansion error hides the progress spinner.
 * The service's playlist is read twice: first against the old activity playlist to set
 * playWhenReady, then against the adopted one to decide whether to hand it over and at which
 * track.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77131PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * The activity whose playlist, service binding and controls the handlers update.
		 */
		final Audio77131 activity;

	public Audio77131PlaylistManagerReceiver(Audio77131 activity) {
		this.activity = activity;
	}

		/**
		 * LOADED and EXPANDED adopt the manager's shared playlist, apply the saved modes to it and
		 * hand it to the service when compatible. playWhenReady is computed against the old
		 * playlist, before it is replaced.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
				Audio77131 thisActivity = activity;

				String action = intent.getAction();
				if ("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
						// playWhenReady stays false when no service is bound. With a service, it
						// is true when the service holds no playlist or one that matches the
						// activity's current list; for example, a bound service with a null
						// playlist gives true.
						boolean playWhenReady = false;
						if (thisActivity.audioService != null) {
								playWhenReady = true;
								Playlist servicePlaylist = thisActivity.audioService.getPlaylist();
								if (servicePlaylist != null) {
										playWhenReady = servicePlaylist.matches(thisActivity.playlist);
								}
						}

						// The settings are read before the swap, so the adopted list takes the
						// activity's modes instead of the ones it was loaded with.
						RepeatMode repeatMode = thisActivity.getRepeatMode();
						PlayOrder playlistMode = thisActivity.getPlaylistMode();

						Playlist foundPlaylist = Audio77131_PlaylistManager.getSharedPlaylist();
						// With no shared playlist, nothing else happens for this action: no
						// refresh, no save and no service update.
						if (foundPlaylist != null) {
								thisActivity.playlist = foundPlaylist;
								thisActivity.playlist.setRepeatMode(repeatMode);
								thisActivity.playlist.setPlayOrder(playlistMode);

								AudioService service = thisActivity.audioService;
								if (service != null && foundPlaylist != null) {
										boolean valid = true;
										Playlist servicePlaylist = service.getPlaylist();
										// With no service playlist, valid stays true; no index or
										// state is copied, and the service simply takes the new
										// list.
										if (servicePlaylist != null) {
												Playlist.checkState();

												// When the service playlist does not already contain
												// the new one, the current track is carried over,
												// matched first by item and then by URL. For
												// example, if the item playing at index 5 now sits
												// at index 7 in the new list, the current index
												// becomes 7.
												if (!servicePlaylist.isEqualTo(thisActivity.playlist)) {
														valid = servicePlaylist.matches(foundPlaylist);
														if (valid) {
																int currentIndex = servicePlaylist.getCurrentIndex();
																// The service list's own index is used only if it
																// points at the item the service is playing;
																// otherwise the index is searched for in the new
																// list.
																if (currentIndex == -1
																		|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
																														 thisActivity.audioService.getCurrentItem())) {
																		AudioItem currentItem = thisActivity.audioService.getCurrentItem();
																		currentIndex = currentItem != null
																				? foundPlaylist.indexOf(currentItem)
																				: -1;
																		if (currentIndex == -1 && currentItem != null) {
																				currentIndex = foundPlaylist.indexOfUri(currentItem.getUri());
																		}
																}

																// A search that found nothing leaves -1, which this
																// check rejects, so the new list keeps its own
																// current index.
																if (foundPlaylist.isValidIndex(currentIndex)) {
																		foundPlaylist.setCurrentIndex(currentIndex);
																}
														}
												}

												if (valid) {
														// The adopted list takes the service's playback
														// state, so it reports the same state the service is
														// in.
														foundPlaylist.setState(service.getState());
												}
										}

										// an incompatible service playlist is left as it is
										if (valid) {
												// setPlaylist comes before refresh, so refresh runs
												// against the adopted list.
												service.setPlaylist(foundPlaylist);
												service.refresh();
										}
								}

								thisActivity.refreshList(thisActivity.getListView());
								thisActivity.updatePlaylistModeIcon(thisActivity.getPlaylistMode());
								thisActivity.updateRepeatIcon(thisActivity.getRepeatMode());
								// The loaded playlist is saved straight away. EXPANDED skips this
								// step because expandPlaylist asks the manager to save after
								// expanding.
								thisActivity.savePlaylist();

								// This hand-over depends only on playWhenReady. When the old list
								// matched the service, the adopted list is set here even if the
								// valid check above declined it.
								if (playWhenReady) {
										thisActivity.audioService.setPlaylist(thisActivity.playlist);
										thisActivity.audioService.refresh();
								}

								thisActivity.updateSeekBar();

								// After the swap, a paused service on this playlist starts the
								// action handler again.
								if (thisActivity.audioService != null
										&& thisActivity.isPlayingCurrentPlaylist()) {
										if (thisActivity.audioService.getState() == PlaybackState.Paused) {
												if (thisActivity.actionHandler != null) {
														thisActivity.actionHandler.start();
												}
										}
								}
						}
				} else if ("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
						// A failed load is not reported to the user; the playlist is expanded
						// instead.
						thisActivity.expandPlaylist();
				} else if ("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
						// Same adoption as PLAYLIST_LOADED, without the save, the seek-bar update
						// and the restart of the handler for a paused service.
						boolean playWhenReady = false;
						if (thisActivity.audioService != null) {
								playWhenReady = true;
								Playlist servicePlaylist = thisActivity.audioService.getPlaylist();
								if (servicePlaylist != null) {
										playWhenReady = servicePlaylist.matches(thisActivity.playlist);
								}
						}

						RepeatMode repeatMode = thisActivity.getRepeatMode();
						PlayOrder playlistMode = thisActivity.getPlaylistMode();

						Playlist foundPlaylist = Audio77131_PlaylistManager.getSharedPlaylist();
						if (foundPlaylist != null) {
								thisActivity.playlist = foundPlaylist;
								thisActivity.playlist.setRepeatMode(repeatMode);
								thisActivity.playlist.setPlayOrder(playlistMode);

								AudioService service = thisActivity.audioService;
								if (service != null && foundPlaylist != null) {
										boolean valid = true;
										Playlist servicePlaylist = service.getPlaylist();
										if (servicePlaylist != null) {
												Playlist.checkState();

												if (!servicePlaylist.isEqualTo(thisActivity.playlist)) {
														valid = servicePlaylist.matches(foundPlaylist);
														if (valid) {
																int currentIndex = servicePlaylist.getCurrentIndex();
																if (currentIndex == -1
																		|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
																														 thisActivity.audioService.getCurrentItem())) {
																		AudioItem currentItem = thisActivity.audioService.getCurrentItem();
																		currentIndex = currentItem != null
																				? foundPlaylist.indexOf(currentItem)
																				: -1;
																		if (currentIndex == -1 && currentItem != null) {
																				currentIndex = foundPlaylist.indexOfUri(currentItem.getUri());
																		}
																}

																if (foundPlaylist.isValidIndex(currentIndex)) {
																		foundPlaylist.setCurrentIndex(currentIndex);
																}
														}
												}

												if (valid) {
														foundPlaylist.setState(service.getState());
												}
										}

										// an incompatible service playlist is left as it is
										if (valid) {
												service.setPlaylist(foundPlaylist);
												service.refresh();
										}
								}

								thisActivity.refreshList(thisActivity.getListView());
								thisActivity.updatePlaylistModeIcon(thisActivity.getPlaylistMode());
								thisActivity.updateRepeatIcon(thisActivity.getRepeatMode());

								if (playWhenReady) {
										thisActivity.audioService.setPlaylist(thisActivity.playlist);
										thisActivity.audioService.refresh();
								}
						}

						// The spinner stops even when the manager has no shared playlist to hand
						// over.
						thisActivity.hideProgress();
				} else if ("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				} else if ("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.ERROR".equals(action)) {
						String value = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
						// A broadcast without the status extra is ignored.
						if (value != null) {
								PlaylistStatus status;
								try {
										status = PlaylistStatus.valueOf(value);
								} catch (IllegalArgumentException e) {
										return;
								}
								// Of the manager's error statuses, only ERROR_EXPANDING stops the
								// spinner. An unknown status name is ignored.
								switch (status) {
								case ERROR_EXPANDING:
										thisActivity.hideProgress();
										break;

								default:
										break;
								}
						}
				}
		}
}
