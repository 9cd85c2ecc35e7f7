package com.lanrera.fullmp3.tatadev;

/**
 * The cache map's interface: entries keyed by track URL, each with a state, an availability flag,
 * a cached file path and a download progress. Setters create the entry when it is missing.
 */
public interface PlaylistLoader {
	boolean isDownloaded(String cacheUrl);

	CacheState getStatus(String cacheUrl);

	String getCacheDirPath();

	String getFilePath(String cacheUrl);

	CacheItem getItem(String cacheUrl);

	String getFileName(String cacheUrl);

	String createFilePath(String cacheUrl);

	boolean contains(String cacheUrl);

	void setStatus(String cacheUrl, CacheState status);

	void setAvailable(String cacheUrl, boolean available);

	void setFilePath(String cacheUrl, String filePath);

	void setProgressStatus(String cacheUrl, int progress, CacheState status);

	void setProgress(String cacheUrl, int progress);

	void setListener(CacheListener l);
}
