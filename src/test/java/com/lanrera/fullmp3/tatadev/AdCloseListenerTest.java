/*
 * Plays and then pauses a one-track asset playlist, sets the InterstitialHelperBase statics that a
 * paused-for-ad track leaves behind, and fires onAdClosed. The track must then be playing and both
 * pending statics cleared.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Closing an interstitial ad resumes the track that was paused for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCloseListenerTest {
	@Test
	public void closingTheAdResumesThePausedTrack() {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		AudioService player = Host.service(AudioService.class);
		player.setPlaylist(new PlaylistExpander("Audio77061/playlist_510450_442089_77061", "Screen")
				.addTracks(new String[] {"track1.wav"}, new String[] {"One"}, new String[0], new String[] {"asset"}).build());
		// Index 0 is the playlist's only track.
		app.startService(new Intent(player.getPlayAction(), null, app, AudioService.class).putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", 0));
		app.startService(new Intent(player.getPauseAction(), null, app, AudioService.class));
		Host.idle();
		AdController controller = new AdController();
		// These fields are static, so the values set here stay visible to every other test in the
		// same process.
		InterstitialHelperBase.pendingContext = app;
		InterstitialHelperBase.resumeAfterAd = true;
		InterstitialHelperBase.pendingAudioItem = player.getCurrentItem();
		new AdCloseListener(controller).onAdClosed();
		Host.idle();
		assertTrue(player.isPlaying());
		assertNull(InterstitialHelperBase.pendingContext);
		assertNull(InterstitialHelperBase.pendingAudioItem);
	}
}
