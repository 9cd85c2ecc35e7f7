package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background, executed with its path, and checks that it is gone.
 * The callback hears the outcome on the UI thread.
 */
final class CacheVerifyTask extends AsyncTask<String, Void, Boolean> {
	final VerifyCallback callback;

	CacheVerifyTask(VerifyCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return Boolean.valueOf(file.delete() || !file.exists());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onVerified(deleted.booleanValue());
	}
}
