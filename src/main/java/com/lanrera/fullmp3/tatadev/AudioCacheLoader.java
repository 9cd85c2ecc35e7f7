package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap stored under FILENAME in the app's files directory and broadcasts it as
 * LOADED. A file that does not exist yet gives an empty map, so a first start loads too; a file
 * that cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
		AudioCacheMap map;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				map = AudioCacheMap.read(in);
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			map = new AudioCacheMap();
		}
		catch (IOException e) {
			e.printStackTrace();
			broadcast("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.ERROR", fileName, null);
			return;
		}
		broadcast("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.LOADED", fileName, map);
	}

	private void broadcast(String action, String fileName, AudioCacheMap map) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
		if (map != null) {
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(intent);
	}
}
