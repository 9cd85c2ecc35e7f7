package com.lanrera.fullmp3.tatadev;

/**
 * Told by a PlaylistLoader when the state of one of its entries changes.
 */
public interface CacheListener {
	void onStatusChange(String cacheUrl, CacheState status);
}
