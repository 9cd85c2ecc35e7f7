/*
 * Runs one playlist screen, named by the subclass, through a fixed set of jobs under Robolectric.
 * Before each test, openScreen reads the screen's title, type and file arrays from resources named
 * after it. It then opens the launcher, clicks the row whose item equals the screen name and takes
 * the started activity as the screen under test. The helpers tapRow, click, menu and contextItem
 * each act on that activity and then call Host.idle, so the asserts after them see the outcome.
 * Player state is read back from the AudioService that Host.service returns, and the two download
 * jobs serve the remote track from a local server on port 18080.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of a playlist screen, each through the screen as the launcher opens it. A subclass
 * names its screens; the tracks come from each screen's resource arrays. A screen's remote track
 * ("url" type) points at a server on this machine, port 18080, which the download job serves.
 */
public abstract class ScreenJobs {
	/**
	 * The label looked up in the launcher list, and also the prefix of the resource array names
	 * and of the saved playlist file name.
	 */
	private final String screen;
	/**
	 * The screen under test; trackInfoLookupSurvivesRecreate replaces it, so the helpers then act
	 * on the new instance.
	 */
	private ListActivity activity;
	/**
	 * The three arrays are read in parallel: row i has title titles[i], type types[i] and file
	 * files[i].
	 */
	private String[] titles;
	private String[] types;
	private String[] files;

	protected ScreenJobs(final String screen) {
		this.screen = screen;
	}

	@Before
	public void openScreen() {
		Host.start();
		Context app = RuntimeEnvironment.getApplication();
		titles = array(app, "_track_titles");
		types = array(app, "_track_types");
		files = array(app, "_track_files");
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ListAdapter screens = launcher.getListAdapter();
		// Starts at -1 so the assert below fails when no launcher row matches; the loop does not
		// break, so with a repeated label the last match wins.
		int position = -1;
		for (int i = 0; i < screens.getCount(); i++) {
			if (screen.equals(screens.getItem(i))) {
				position = i;
			}
		}
		assertTrue(screen + " is listed", position >= 0);
		launcher.getListView().performItemClick(null, position, position);
		// The launcher opens the screen by intent, and Host.open turns the next started intent
		// into the running activity, which is cast because the jobs use its list.
		activity = (ListActivity)Host.open(shadowOf(launcher).getNextStartedActivity());
	}

	private String[] array(final Context app, final String suffix) {
		// getIdentifier gives 0 when no array such as Audio77070_track_titles exists, and
		// getStringArray then throws, so a screen missing any of the three arrays fails in setup.
		int id = app.getResources().getIdentifier(screen + suffix, "array", app.getPackageName());
		return app.getResources().getStringArray(id);
	}

	private AudioService player() {
		return Host.service(AudioService.class);
	}

	private void tapRow(final int row) {
		activity.getListView().performItemClick(null, row, row);
		Host.idle();
	}

	private void click(final int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	private void menu(final int id) {
		shadowOf(activity).clickMenuItem(id);
		Host.idle();
	}

	/**
	 * The group id picks the action and the row is passed as the item id; the call goes straight
	 * to onContextItemSelected, with no menu shown.
	 */
	private void contextItem(final int group, final int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		Host.idle();
	}

	/**
	 * The shuffle and repeat modes are read back from this preferences file by name, where the
	 * screen is expected to have stored them.
	 */
	private SharedPreferences modes() {
		return activity.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the first row whose type is "url"; a screen with none fails the download jobs with
	 * an AssertionError.
	 */
	private int remoteRow() {
		for (int i = 0; i < types.length; i++) {
			if ("url".equals(types[i])) {
				return i;
			}
		}
		throw new AssertionError(screen + " has no remote track");
	}

	@Test
	public void listsItsTracks() {
		ListView list = activity.getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		String shown = Host.describe(list);
		for (String title : titles) {
			assertTrue(title + " shown in " + shown, shown.contains(title));
		}
	}

	@Test
	public void tappedRowPlays() {
		// Row 1 needs a screen with at least two tracks.
		tapRow(1);
		assertTrue(player().isPlaying());
		assertEquals(titles[1], player().getCurrentItem().getTitle());
		assertEquals(titles[1], ((TextView)activity.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void transportControls() {
		tapRow(0);
		click(R.id.pause);
		assertTrue(player().isPaused());
		click(R.id.play);
		assertTrue(player().isPlaying());
		// From row 0, next must reach titles[1] and prev must come back to titles[0].
		click(R.id.next);
		assertEquals(titles[1], player().getCurrentItem().getTitle());
		click(R.id.prev);
		assertEquals(titles[0], player().getCurrentItem().getTitle());
		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, player().getState());
	}

	@Test
	public void stoppedTimeStaysShown() {
		tapRow(0);
		menu(R.id.stop);
		View time = activity.findViewById(R.id.time_current);
		// Three half-second steps of the main looper, 1.5 s in all; the current-time view must be
		// visible after each step, not only at the end.
		for (int tick = 0; tick < 3; tick++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(View.VISIBLE, time.getVisibility());
		}
	}

	@Test
	public void seekBarSeeks() {
		tapRow(0);
		SeekBar seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		// Calls the listener directly with progress 2000 and fromUser true, and the player
		// position must then be exactly 2000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		Host.idle();
		assertEquals(2000, player().getPosition());
	}

	@Test
	public void shuffleAndRepeatAreKept() {
		// Each indicator tap and menu item must write its mode to preferences at once; the final
		// tapRow checks that the player picks up the stored repeat mode when playback starts.
		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals("ONE_TRACK", modes().getString("REPEAT_MODE", null));
		menu(R.id.shuffle_mode_off);
		assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));
		menu(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", modes().getString("REPEAT_MODE", null));
		tapRow(0);
		assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
	}

	@Test
	public void showsTrackInfo() {
		// Group 6 on row 0 must open a dialog whose views show the first title.
		contextItem(6, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(Host.describe(dialog.getWindow().getDecorView()).contains(titles[0]));
	}

	@Test
	public void trackInfoLookupSurvivesRecreate() {
		// Builds a second instance from the same intent so that its controller can recreate it.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup();
		Host.idle();
		activity = (ListActivity)screen.get();
		List<Runnable> held = new ArrayList<Runnable>();
		// Queues AsyncTask work in held instead of running it, so the recreate and the dialog show
		// happen while the work started by group 6 is still pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		contextItem(6, 0);
		screen.recreate();
		// Robolectric restores no managed dialog; showing it creates and prepares it as the restore
		// does, before the playlist manager has run.
		screen.get().showDialog(3);
		ShadowLooper.idleMainLooper();
		// With the work still held, the latest dialog must be a ProgressDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Restores direct execution and then runs the held work, after which the recreated
		// screen's dialog must show the first title.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		held.forEach(Runnable::run);
		Host.idle();
		assertTrue(Host.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(titles[0]));
	}

	@Test
	public void setsRingtoneNotificationAndAlarm() {
		int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		// Groups 1 to 3 map in order onto the kinds array, so group 2 checks kinds[1], the
		// notification default.
		for (int group = 1; group <= 3; group++) {
			contextItem(group, 0);
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, kinds[group - 1]));
		}
	}

	@Test
	public void sharesTheTrack() {
		contextItem(4, 0);
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(titles[0]));
	}

	@Test
	public void refreshSavesThePlaylist() {
		File saved = new File(activity.getFilesDir(), screen + "_playlist.json");
		// The file is deleted first so that exists() proves refresh wrote it, rather than an
		// earlier run.
		saved.delete();
		menu(R.id.refresh);
		assertTrue(saved.exists());
		assertEquals(titles.length, activity.getListAdapter().getCount());
	}

	@Test
	public void downloadsAndDeletesACachedCopy() throws Exception {
		int row = remoteRow();
		// The server must be up before the download starts; finally stops it so port 18080 is free
		// for the next job.
		HttpServer server = audioServer();
		try {
			AudioCacheService cache = Host.service(AudioCacheService.class);
			// Group 12 must leave a cached copy on disk with the player not active, and group 19
			// must then remove that copy.
			contextItem(12, row);
			File copy = new File(cache.getFilePath(files[row]));
			assertTrue(cache.isDownloaded(files[row]));
			assertTrue(copy.exists());
			assertFalse(player().isActive());
			contextItem(19, row);
			assertFalse(copy.exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadPlaysTheTrack() throws Exception {
		int row = remoteRow();
		HttpServer server = audioServer();
		try {
			// Group 11 on the remote row must leave the player playing that row's title.
			contextItem(11, row);
			assertTrue(player().isPlaying());
			assertEquals(titles[row], player().getCurrentItem().getTitle());
		} finally {
			server.stop(0);
		}
	}

	/** Serves a short audio body for every path on port 18080. */
	private static HttpServer audioServer() throws Exception {
		HttpServer server = serverOnPort18080();
		// Every path gets the same 10-byte body with status 200 and a fixed content length.
		server.createContext("/", exchange -> {
			byte[] body = "RIFF-audio".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Another test run on this machine may hold the port for a moment. */
	private static HttpServer serverOnPort18080() throws Exception {
		// Retries a bind failure every 200 ms: attempts 0 to 99 sleep, and a failure on attempt
		// 100, the 101st, is rethrown after about 20 s; other exceptions propagate at once.
		for (int attempt = 0; ; attempt++) {
			try {
				return HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
			} catch (final java.net.BindException e) {
				if (attempt == 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void stoppedBeforeTheServiceConnectsKeepsNoBind() {
		int bound = shadowOf(activity.getApplication()).getBoundServiceConnections().size();
		// Runs a second instance through create, start, stop and destroy in one chain without
		// idling, and the count of bound connections must then equal the count taken before.
		Robolectric.buildActivity(activity.getClass(), activity.getIntent()).create().start().stop().destroy();
		assertEquals(bound, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void showsAbout() {
		menu(R.id.about);
		// The about menu item must show managed dialog id 0.
		assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
	}

	@Test
	public void goesToCurrentTrack() {
		menu(R.id.goto_current_track);
		// With no row tapped in this job, the menu item must still show a toast.
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goesToThePlayingTrack() {
		// With 5 titles, last is 4, so the list must select position 4 and the no-current-track
		// toast must not appear.
		int last = titles.length - 1;
		tapRow(last);
		menu(R.id.goto_current_track);
		assertEquals(last, activity.getListView().getSelectedItemPosition());
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.no_current_track)));
	}
}
