/*
 * On the IntentService worker thread, onHandleIntent reads the item, asset folder and type extras,
 * fills one set of ContentValues and then takes one of two storage paths: from Android Q it
 * inserts the media store row first and streams the asset into the returned URI; before Q it
 * writes the file into the public directory and inserts a row pointing at it. copyAsset does the
 * byte copy for both paths and closes both streams. The result action starts as success and turns
 * to ERROR on a null URI or any Exception; the broadcast is sent in either case.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an asset track as the ringtone, notification sound or alarm sound: copies it to the app's
 * external Ringtones, Notifications or Alarms directory, adds it to the media store and makes it
 * the default of that type. Answers with a RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String result = "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET";
		try {
			AudioItem item = intent.getParcelableExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM");
			String folder = intent.getStringExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER");
			// A missing type extra means a ringtone.
			int type = intent.getIntExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
			// Every type other than alarm or notification, TYPE_RINGTONE included, lands in the
			// Ringtones directory.
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			// Only the last path segment is kept, so an item URI of "tones/bell.mp3" gives
			// "bell.mp3".
			String name = new File(item.getUri()).getName();
			// An unknown or missing extension gives a null type, which falls back to audio/mpeg
			// below.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType == null ? "audio/mpeg" : mimeType);
			// For the three known types exactly one of these flags is true.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// The media store places the file itself and takes no path.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// The asset path is the folder joined to the item's URI, e.g. folder "tones" and
				// "bell.mp3" open "tones/bell.mp3".
				copyAsset(folder + "/" + item.getUri(), getContentResolver().openOutputStream(uri));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				// The boolean result is not checked; a directory that already exists is fine here.
				dir.mkdirs();
				File file = new File(dir, name);
				copyAsset(folder + "/" + item.getUri(), new FileOutputStream(file));
				// Before Q the row is found by this absolute path, so the file has to be written
				// before the insert.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
			// A media store that refuses the file gives no URI, which would set silence.
			if (uri == null) {
				result = "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR";
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			}
		} catch (final Exception e) {
			result = "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR";
		}
		Intent broadcast = new Intent(result);
		// A receiver gets this broadcast only if its intent filter lists the DEFAULT category.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/**
	 * Takes ownership of out: it is closed in the finally block whether the copy succeeds or
	 * throws. Copies in 8 KB chunks until read returns -1.
	 */
	private void copyAsset(final String path, final OutputStream out) throws IOException {
		InputStream in = null;
		try {
			in = getAssets().open(path);
			byte[] buffer = new byte[8192];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				out.write(buffer, 0, count);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			out.close();
		}
	}
}
