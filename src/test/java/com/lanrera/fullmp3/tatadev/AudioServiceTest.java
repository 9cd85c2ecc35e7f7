/*
 * Drives AudioService with start intents carrying a track index over a three-track asset playlist,
 * then checks state, position and broadcasts. ShadowMediaPlayer gives every source 5000 ms, so
 * idling the main looper by simulated time moves playback: 2 seconds gives position 2000, and 6
 * seconds runs a track past its end. Each send idles the main looper so posted work is done before
 * the asserts.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The playback rules the playlist screens rest on: playing a track, moving on when a track ends,
 * resuming a paused track and resuming a stopped one.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every track of these tests lasts 5 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Three asset tracks titled One, Two and Three, at indexes 0 to 2.
		playlist = new PlaylistExpander("Audio77061/playlist_510450_442089_77061", "com.lanrera.fullmp3.tatadev.Audio77061")
				.addTracks(new String[] { "track1.wav", "track2.wav", "track3.wav" },
						new String[] { "One", "Two", "Three" }, new String[] { "", "", "" },
						new String[] { "asset", "asset", "asset" })
				.build();
		service.setPlaylist(playlist);
	}

	private void send(final String action, final int trackIndex) {
		Intent intent = new Intent(action, null, service, AudioService.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
		// Flags 0 and start id 1, as for a plain start request.
		service.onStartCommand(intent, 0, 1);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playStartsTheTrackAndBroadcastsPlaying() {
		send(service.getPlayAction(), 1);

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(PlaybackState.Playing, playlist.getState());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Two", service.getNowPlayingText());
		assertEquals(5000, service.getDuration());
		// Other broadcasts may be sent too, so any STATE_CHANGED with state Playing among them
		// passes.
		boolean playingSent = false;
		Application application = RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(intent.getAction())
					&& "Playing".equals(intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE"))) {
				playingSent = true;
			}
		}
		assertTrue(playingSent);
	}

	@Test
	public void theLastTrackEndingWithRepeatAllPlaysTheFirst() {
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Index 2 is the last track; after 6 simulated seconds it has ended, and ALL_TRACKS wraps
		// to index 0.
		send(service.getPlayAction(), 2);

		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("One", service.getNowPlayingText());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void playingThePausedTrackResumesIt() {
		send(service.getPlayAction(), 0);
		// Two simulated seconds of playback put the position at 2000 ms before the pause.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		send(service.getPauseAction(), 0);
		assertEquals(PlaybackState.Paused, service.getState());

		send(service.getPlayAction(), 0);

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(2000, service.getPosition());
	}

	@Test
	public void aStoppedTrackResumesWhereItStoppedUnlessAutoResumeIsOff() {
		send(service.getPlayAction(), 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		send(service.getStopAction(), 0);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(service.isIdle());

		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(2000, service.getPosition());

		// A screen's explicit play request starts the track over.
		send(service.getStopAction(), 0);
		// With auto advance off, the next play starts at 0 instead of the stopped position of
		// 2000.
		service.setAutoAdvance(false);
		send(service.getPlayAction(), 0);
		assertEquals(0, service.getPosition());
	}
}
