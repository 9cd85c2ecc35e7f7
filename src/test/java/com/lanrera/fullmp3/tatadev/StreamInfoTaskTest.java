/*
 * Checks StreamInfoTask against an in-process HTTP server that answers /7.html with whatever page
 * the test sets. Each test sets page, and fetch then builds the task with a listener that stores
 * its argument in received. fetch runs the task on a stream URL that points at the server and
 * waits for the result. The handler also records each request's User-Agent so that the first test
 * can check the header the task sends.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * StreamInfoTask against a local SHOUTcast v1 status page (/7.html): the status line is parsed
 * and handed to the listener; a page without one gives the shared empty metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
	private HttpServer server;
	private String page;
	private String userAgent;
	private StreamMetadata received;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which fetch reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/7.html", exchange -> {
			// Set on each request; page must be assigned before fetch, since the handler encodes
			// it.
			userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			byte[] body = page.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Runs the task on the stream URL, waits for the background part, then lets onPostExecute run.
	 */
	private void fetch() throws Exception {
		StreamInfoTask task = new StreamInfoTask(new MetadataListener() {
			@Override
			public void onStreamMetadata(StreamMetadata metadata) {
				received = metadata;
			}
		});
		// The URL path is "/;stream.mp3" but only /7.html is served, so a parsed result shows that
		// the task requested the status page derived from the stream URL.
		task.execute("http://localhost:" + server.getAddress().getPort() + "/;stream.mp3");
		// get blocks until the background part finishes, for at most 10 s, and idleMainLooper then
		// runs the callback on the main thread so that received is set.
		task.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void parsesTheStatusLineAndCallsBack() throws Exception {
		// Fields in order are current listeners 3, status 1, peak 12, max 100, unique 2 and
		// bitrate 128; the title keeps its comma because it is everything after the sixth field.
		page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>3,1,12,100,2,128,Artist - Song, Live</body></html>";
		fetch();

		assertNotNull(received);
		assertEquals(3, received.getCurrentListeners());
		assertEquals(1, received.getStatus());
		assertEquals(12, received.getPeakListeners());
		assertEquals(100, received.getMaxListeners());
		assertEquals(2, received.getUniqueListeners());
		assertEquals(128, received.getBitrate());
		assertEquals("Artist - Song, Live", received.getStreamTitle());
		assertFalse(userAgent.contains("Mozilla"));
	}

	@Test
	public void aMalformedPageGivesEmptyMetadata() throws Exception {
		// "twelve" stands where a number belongs and there are only four fields, and the result
		// must be the very same shared emptyMetadata instance.
		page = "<html><body>3,1,twelve,100</body></html>";
		fetch();

		assertSame(StreamMetadata.emptyMetadata(), received);
	}
}
