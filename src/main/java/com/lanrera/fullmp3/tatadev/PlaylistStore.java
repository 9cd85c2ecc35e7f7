/*
 * Saves one playlist with write as a single JSON object holding timestamp, id, name, modes,
 * current index and a tracks array. Loading takes two steps on the same store: readHeader reads
 * and parses the whole file and keeps the object, then readPlaylist builds a Playlist from that
 * object. readPlaylist therefore needs a readHeader that parsed the file. The state field follows
 * each step from PENDING to RUNNING to FINISHED or FAILED, and a store already CANCELLED skips
 * readHeader.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in the app's files. The header, read first, gives the time
 * the playlist was saved, so a manager can judge its age before reading the tracks.
 */
final class PlaylistStore {
	/** When the playlist read by readHeader was saved, in milliseconds since the epoch. */
	long timestamp;
	/**
	 * Volatile, so a change made on one thread is seen by the thread running the read or write.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Only write reads it. The no-argument constructor leaves it null for a store that only loads.
	 */
	private final Playlist playlist;
	/**
	 * Parsed once by readHeader and kept for readPlaylist, so the file is read only once.
	 */
	private JSONObject json;

	PlaylistStore() {
		this(null);
	}

	PlaylistStore(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Throws FileNotFoundException when nothing was saved under the name. An unreadable file
	 * leaves the store failed.
	 */
	void readHeader(final Context context, final String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads 8 KB at a time until end of stream, then decodes as UTF-8, the same charset
			// write uses.
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				bytes.write(buffer, 0, count);
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			// A missing or non-numeric timestamp also throws JSONException, so the file counts as
			// unreadable.
			timestamp = json.getLong("timestamp");
		} catch (final JSONException e) {
			// The method still returns normally, so a caller learns of the failure only through
			// isFailed.
			state = TaskState.FAILED;
		} finally {
			in.close();
		}
	}

	Playlist readPlaylist(final Context context) throws IOException {
		try {
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(track.getString("uri"), track.getString("title"),
						track.getString("artist"), track.getString("album"), track.getString("year"),
						track.getString("description"), TrackType.valueOf(track.getString("type"))));
			}
			// The constructor checks the stored index: with 3 tracks, a saved currentIndex of 5
			// becomes -1. The shuffled order is not saved, so a SHUFFLE playlist gets a new
			// shuffle.
			Playlist read = new Playlist(json.getString("id"), json.getString("name"), items,
					PlayOrder.valueOf(json.getString("playOrder")), RepeatMode.valueOf(json.getString("repeatMode")),
					BackgroundDefaults.valueOf(json.getString("backgroundDefaults")), json.getInt("currentIndex"));
			state = TaskState.FINISHED;
			return read;
		} catch (final JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			// Wrapping the error lets callers handle a bad format on the same IOException path as
			// a missing file.
			throw new IOException("Unreadable playlist", e);
		}
	}

	void write(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject out = new JSONObject();
			// This is the save time that readHeader later exposes as timestamp.
			out.put("timestamp", System.currentTimeMillis());
			out.put("id", playlist.getId());
			out.put("name", playlist.getName());
			out.put("playOrder", playlist.getPlayOrder().name());
			out.put("repeatMode", playlist.getRepeatMode().name());
			out.put("backgroundDefaults", playlist.getFlags().name());
			out.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("artist", item.getArtist());
				track.put("album", item.getAlbum());
				track.put("year", item.getYear());
				track.put("description", item.getDescription());
				track.put("type", item.getTrackType().name());
				tracks.put(track);
			}
			out.put("tracks", tracks);
			// MODE_PRIVATE replaces any earlier save under the same name.
			FileOutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				file.write(out.toString().getBytes("UTF-8"));
			} finally {
				file.close();
			}
			state = TaskState.FINISHED;
		} catch (final JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Playlist not written", e);
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
