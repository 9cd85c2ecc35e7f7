package com.lanrera.fullmp3.tatadev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist the screens hand to it with a MediaPlayer, driven by the action intents the
 * screens start it with, and reports its state, track, seeks and errors as broadcasts. Asset
 * tracks are read from the playlist's asset folder; other tracks are opened by URI. A track
 * stopped part-way is remembered, so that playing it again resumes where it stopped while
 * auto-resume is on. A download asked with autoplay plays its track from the downloaded copy.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION_PLAY = "com.lanrera.fullmp3.tatadev.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.lanrera.fullmp3.tatadev.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.lanrera.fullmp3.tatadev.audio.action.STOP";
	private static final String ACTION_PREVIOUS = "com.lanrera.fullmp3.tatadev.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.lanrera.fullmp3.tatadev.audio.action.NEXT";
	private static final String ACTION_PLAY_IF_PAUSED = "com.lanrera.fullmp3.tatadev.audio.action.PLAY_IF_PAUSED";

	private MediaPlayer player;
	/**
	 * True once the player has been prepared, so that position and duration can be read.
	 */
	private boolean prepared;
	private Playlist playlist;
	/**
	 * The track loaded in the player, or the last one played once stopped.
	 */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	/**
	 * The track last stopped part-way and where it stopped.
	 */
	private AudioItem stoppedItem;
	private int stoppedPosition;
	/**
	 * Where the track being prepared starts.
	 */
	private int startPosition;
	private boolean autoResume = true;
	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			int index = playlist == null ? -1
					: playlist.indexOfUri(intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI"));
			if (index != -1 && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false)) {
				play(index, intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH"));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cacheReceiver, filter);
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			play(intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop(true);
		} else if (ACTION_PREVIOUS.equals(action)) {
			// Before the first track the playlist stays on it, which is then played again.
			if (playlist != null) {
				playlist.moveToPrevious();
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			// Resumes the paused track when it is the one named, as after an ad closes.
			AudioItem item = intent.getParcelableExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_ITEM");
			if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
				play(playlist.getCurrentIndex());
			}
		}
		// Every request consumes a turned-off auto-resume.
		autoResume = true;
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cacheReceiver);
		releasePlayer();
		super.onDestroy();
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Points the playlist's current index at the track being played, when the playlist holds it,
	 * and gives the playlist the service's state.
	 */
	void refresh() {
		if (playlist != null) {
			int index = playlist.indexOf(currentItem);
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
			playlist.setState(state);
		}
	}

	boolean isIdle() {
		return state == PlaybackState.Stopped && player == null;
	}

	boolean isActive() {
		return state == PlaybackState.Preparing || state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	boolean hasCurrentTrack() {
		return currentItem != null;
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/**
	 * True while playing a track that is not an asset.
	 */
	boolean isStreaming() {
		return state == PlaybackState.Playing && currentItem != null && !currentItem.isAsset();
	}

	/**
	 * The position in the current track in milliseconds, or -1 when no track is loaded.
	 */
	int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	/**
	 * Seeks in the loaded track; with none loaded, it moves where the stopped track resumes.
	 */
	void seekTo(final int position) {
		if (prepared) {
			player.seekTo(position);
			Intent intent = newBroadcast("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", position);
			sendBroadcast(intent);
		} else if (stoppedItem != null) {
			stoppedPosition = position;
		}
	}

	String getNowPlayingText() {
		return currentItem == null ? "" : currentItem.getTitle();
	}

	RepeatMode getRepeatMode() {
		return playlist == null ? repeatMode : playlist.getRepeatMode();
	}

	void setRepeatMode(final RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	PlayOrder getPlayOrder() {
		return playlist == null ? playOrder : playlist.getPlayOrder();
	}

	/**
	 * A playlist switched to shuffle gets a new shuffled order.
	 */
	void setPlayOrder(final PlayOrder order) {
		playOrder = order;
		if (playlist != null) {
			if (order == PlayOrder.SHUFFLE && playlist.getPlayOrder() != PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
			playlist.setPlayOrder(order);
		}
	}

	/**
	 * Turns auto-resume on or off until the next request has been handled.
	 */
	void setAutoAdvance(final boolean autoAdvance) {
		autoResume = autoAdvance;
	}

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * Plays the given track of the playlist, or resumes it when it is the paused current track.
	 * An index outside the playlist plays its first track in play order.
	 */
	private void play(final int index) {
		play(index, null);
	}

	/**
	 * As play(index), with a track that is not an asset opened from path when one is given.
	 */
	private void play(int index, final String path) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(-1);
			if (!playlist.moveToNext(AdvanceReason.MANUAL)) {
				return;
			}
			index = playlist.getCurrentIndex();
		}
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		startPosition = autoResume && AudioItem.isSame(item, stoppedItem) ? stoppedPosition : 0;
		stoppedItem = null;
		releasePlayer();
		boolean changed = !AudioItem.isSame(item, currentItem);
		currentItem = item;
		if (changed) {
			Intent intent = newBroadcast("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT", getNowPlayingText());
			sendBroadcast(intent);
			sendBroadcast(newBroadcast("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED"));
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(path != null ? path : item.getUri());
			}
		} catch (final IOException e) {
			fail(String.valueOf(e.getMessage()));
			return;
		}
		setState(PlaybackState.Preparing);
		player.prepareAsync();
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	/**
	 * Releases the player; with keepPosition the track resumes where it stopped.
	 */
	private void stop(final boolean keepPosition) {
		if (keepPosition && player != null) {
			stoppedItem = currentItem;
			stoppedPosition = prepared ? player.getCurrentPosition() : startPosition;
		}
		releasePlayer();
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
	}

	private void fail(final String message) {
		Intent intent = newBroadcast("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
		stop(false);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	private void setState(final PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setState(newState);
		}
		Intent intent = newBroadcast("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.STATE", newState.name());
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(final String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		prepared = true;
		if (startPosition > 0) {
			mediaPlayer.seekTo(startPosition);
		}
		mediaPlayer.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on as the playlist's repeat mode and play order say, or stops at the end.
	 */
	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		if (playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
			play(playlist.getCurrentIndex());
		} else {
			stop(false);
		}
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		fail("Playback error " + what + " (" + extra + ")");
		return true;
	}
}
