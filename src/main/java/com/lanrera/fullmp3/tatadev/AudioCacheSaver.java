/*
 * Each save request runs on the IntentService worker thread: the map is serialized with its write
 * method into a private file, and the outcome is then broadcast with the file name so a listener
 * can tell which save finished.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given as AUDIO_CACHE to FILENAME in the app's files directory, where
 * AudioCacheLoader reads it back, and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_CACHE");
		// SAVED is assumed, and is replaced by ERROR only when opening, writing or closing the
		// file throws an IOException.
		String action = "com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.SAVED";
		try {
			// MODE_PRIVATE truncates any earlier file of that name, so each save replaces the
			// whole cache file.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
			try {
				map.write(out);
			}
			finally {
				// Closing flushes the buffered stream, so the bytes reach the file here; this also
				// runs when write throws.
				out.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			action = "com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.ERROR";
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
