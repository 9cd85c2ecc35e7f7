/*
 * Drives AudioCacheService against a local HTTP server. A request is queued, the FileDownloader
 * intent it starts is handled by hand, and the broadcast that follows is recorded. The receiver is
 * registered for one action per test, so received holds only that action's intents. The delete
 * test writes a cached file itself and sets the service's path, availability and status before
 * deleting it.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AudioCacheService with its cache layer: a download through FileDownloader from a local HTTP
 * server, a failed download, and the deletion of a cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Any bytes will do: the tests compare them byte for byte with the cached file, and the server
	 * sends their length as the content length.
	 */
	private static final byte[] AUDIO = "ID3 not really an mp3, but bytes to cache".getBytes();

	private final List<Intent> received = new ArrayList<Intent>();
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	};

	private Application application;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		application = RuntimeEnvironment.getApplication();
		ConnectivityUtils.initialize(application);
		// Port 0 lets the system pick a free port, which each test reads back to build its URL; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Only /track.mp3 has a handler, so /missing.mp3 gets the server's 404, which the failure
		// test looks for in the error message.
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length);
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, so the next test can start its own.
		server.stop(0);
	}

	private void record(String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		application.registerReceiver(recorder, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void downloadsATrackThroughTheFileDownloader() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		record("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DOWNLOADED");
		String url = "http://localhost:" + server.getAddress().getPort() + "/track.mp3";

		// Download returns true and leaves the track QUEUED; nothing is fetched until the
		// FileDownloader intent it started is handled.
		assertTrue(service.download(url, false, true));
		assertEquals(CacheState.QUEUED, service.getStatus(url));
		// Robolectric records started services instead of running them, so the test takes the
		// intent and runs the downloader itself.
		Intent request = shadowOf(application).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), request.getComponent().getClassName());
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		// Handles the intent on the test thread; idling the main looper then delivers what was
		// posted to it, including the broadcast.
		downloader.onHandleIntent(request);
		ShadowLooper.idleMainLooper();

		File cached = new File(service.getFilePath(url));
		try {
			// The cached copy must sit directly in the service's cache directory.
			assertEquals(new File(service.getCacheDirPath()), cached.getParentFile());
			assertArrayEquals(AUDIO, Files.readAllBytes(cached.toPath()));
			assertTrue(service.isDownloaded(url));
			assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
			assertEquals(1, received.size());
			Intent downloaded = received.get(0);
			assertEquals(url, downloaded.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI"));
			assertEquals(cached.getPath(), downloaded.getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH"));
			assertTrue(downloaded.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false));
		}
		finally {
			// Deleted even when an assertion fails, so a later run starts without the file.
			cached.delete();
		}
	}

	@Test
	public void reportsAFailedDownloadWithItsTrackAndMessage() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		record("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ERROR");
		String url = "http://localhost:" + server.getAddress().getPort() + "/missing.mp3";

		// Queued and handled the same way as a success; only the server's 404 differs.
		assertTrue(service.download(url, false, false));
		Intent request = shadowOf(application).getNextStartedService();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		downloader.onHandleIntent(request);
		ShadowLooper.idleMainLooper();

		assertEquals(CacheState.ERROR, service.getStatus(url));
		assertEquals(1, received.size());
		// Failure broadcasts carry the URL under FILE, not under FROM_URI as the success and
		// delete broadcasts do.
		assertEquals(url, received.get(0).getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILE"));
		assertTrue(received.get(0).getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE").contains("404"));
	}

	@Test
	public void deletesTheCachedCopy() throws Exception {
		// CacheVerifyTask runs at once; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		record("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DELETED");
		String url = "http://localhost/cached.mp3";
		// createFilePath gives the path the service would cache this URL to; its directory may not
		// exist yet, hence mkdirs.
		File cached = new File(service.createFilePath(url));
		cached.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(cached);
		out.write(AUDIO);
		out.close();
		// These three setters set up a finished download, so deleteCachedFile has a cached copy to
		// remove.
		service.setFilePath(url, cached.getPath());
		service.setAvailable(url, true);
		service.setStatus(url, CacheState.DOWNLOADED);

		assertTrue(service.deleteCachedFile(url));
		ShadowLooper.idleMainLooper();

		assertFalse(cached.exists());
		assertFalse(service.isDownloaded(url));
		// Deletion returns the status to READY rather than to an error or missing state.
		assertEquals(CacheState.READY, service.getStatus(url));
		assertEquals(1, received.size());
		assertEquals(url, received.get(0).getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI"));
		assertEquals(cached.getPath(), received.get(0).getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH"));
	}
}
