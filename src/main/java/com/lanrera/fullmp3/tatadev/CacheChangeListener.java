package com.lanrera.fullmp3.tatadev;

/**
 * Listener AudioCacheService puts on its map in onCreate: every state change is broadcast by the
 * service.
 */
final class CacheChangeListener implements CacheListener {
	final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String cacheUrl, CacheState status) {
		service.broadcastStatusChange(cacheUrl, status);
	}
}
