/*
 * Sends action intents to Audio77061_PlaylistManager through Host, which runs the started service
 * and delivers its broadcasts, then checks the manager's static status and its last broadcast.
 * Every request carries the same file name and track resource arrays and differs only in action
 * and max age. The tests cover a missing file, an expand, save and load round trip, a file older
 * than the max age, two unreadable files, and an expand after a cancel.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Audio77061's playlist manager as the screen drives it: its status, the max age of a saved
 * playlist, and the store's round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * The saved playlist lives in the app's files directory under this name.
	 */
	private static final String FILE = "Audio77061_playlist.json";
	/**
	 * The prefix of the manager's actions and broadcasts; lastBroadcast strips it plus
	 * "broadcast." to get the short name.
	 */
	private static final String BASE = "com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.";
	private static final String EXTRA = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.";
	private Application app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	private Intent intent(final String action, final long maxAge) {
		Intent intent = new Intent(BASE + "action." + action, null, app, Audio77061_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio77061_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio77061_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio77061_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio77061_track_types);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	/**
	 * Host.idle runs the started intent service at once and delivers its broadcasts, so the
	 * results are ready when this returns.
	 */
	private void request(final String action, final long maxAge) {
		app.startService(intent(action, maxAge));
		Host.idle();
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast counts; for example, BASE + "broadcast.PLAYLIST_LOADED"
		// becomes PLAYLIST_LOADED.
		return sent.get(sent.size() - 1).getAction().substring(BASE.length() + "broadcast.".length());
	}

	private void expand() {
		// Sets a sequential playlist as the current one before asking for EXPAND with max age 0.
		Audio77061_PlaylistManager.setCurrentPlaylist(new PlaylistExpander("Audio77061/playlist_510450_442089_77061",
				Audio77061.class.getName()).with(PlayOrder.SEQUENTIAL).build());
		request("EXPAND", 0);
	}

	@Test
	public void missingPlaylistIsNotLoaded() {
		new File(app.getFilesDir(), FILE).delete();
		// 86400000 ms is 24 hours.
		request("LOAD", 86400000L);
		assertEquals("PLAYLIST_NOT_LOADED", lastBroadcast());
		assertEquals(PlaylistStatus.NOT_FOUND, Audio77061_PlaylistManager.getStatus(app));
	}

	@Test
	public void expandedPlaylistIsSavedAndLoadsBackTheSame() {
		expand();
		assertEquals(PlaylistStatus.SAVED, Audio77061_PlaylistManager.getStatus(app));
		Playlist expanded = Audio77061_PlaylistManager.getCurrentPlaylist();
		assertEquals(app.getResources().getStringArray(R.array.Audio77061_track_files).length, expanded.size());
		// Moving the index after expanding shows that SAVE stores the current index, which loads
		// back as 2.
		expanded.setCurrentIndex(2);
		request("SAVE", 0);
		request("LOAD", 86400000L);
		assertEquals("PLAYLIST_LOADED", lastBroadcast());
		assertEquals(PlaylistStatus.FRESH, Audio77061_PlaylistManager.getStatus(app));
		Playlist loaded = Audio77061_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isEqualTo(expanded));
		assertEquals(2, loaded.getCurrentIndex());
		// Index 3 is the fourth track; its loaded URI points at the local test address, and it is
		// marked downloadable.
		assertEquals("http://localhost:18080/Audio77061/track4.wav", loaded.getItem(3).getUri());
		assertTrue(loaded.getItem(3).isDownloadable());
	}

	@Test
	public void stalePlaylistIsLoadedOnlyWithoutMaxAge() throws Exception {
		expand();
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Backdates the timestamp by 25 hours, one hour past the 24-hour max age used below.
		json.put("timestamp", System.currentTimeMillis() - 25L * 3600 * 1000);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		request("LOAD", 86400000L);
		assertEquals(PlaylistStatus.STALE, Audio77061_PlaylistManager.getStatus(app));
		assertEquals("PLAYLIST_NOT_LOADED", lastBroadcast());
		// Max age 0 loads the file however old it is, and the status becomes FRESH.
		request("LOAD", 0);
		assertEquals(PlaylistStatus.FRESH, Audio77061_PlaylistManager.getStatus(app));
	}

	@Test
	public void unreadablePlaylistIsAnError() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILE))) {
			// Valid JSON whose tracks field is a number still ends in ERROR_LOADING.
			out.write("{\"timestamp\": 1, \"tracks\": 5}".getBytes(StandardCharsets.UTF_8));
		}
		request("LOAD", 0);
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio77061_PlaylistManager.getStatus(app));
	}

	@Test
	public void playlistThatIsNotJsonIsAnError() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILE))) {
			out.write("not a playlist".getBytes(StandardCharsets.UTF_8));
		}
		request("LOAD", 0);
		assertEquals("PLAYLIST_NOT_LOADED", lastBroadcast());
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio77061_PlaylistManager.getStatus(app));
	}

	@Test
	public void expandAfterCancelIsOneCancelledError() {
		expand();
		// A separate manager instance, so CANCEL goes through onStartCommand and EXPAND through
		// onHandleIntent on the test thread, without Host.
		Audio77061_PlaylistManager manager = Robolectric.buildService(Audio77061_PlaylistManager.class).create().get();
		manager.onStartCommand(intent("CANCEL", 0), 0, 1);
		int sent = shadowOf(app).getBroadcastIntents().size();
		manager.onHandleIntent(intent("EXPAND", 0));
		// Exactly one broadcast follows the cancelled expand.
		assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio77061_PlaylistManager.getStatus(app));
	}
}
