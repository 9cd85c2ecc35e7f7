package com.lanrera.fullmp3.tatadev;

/**
 * Listener put on a map that has just been loaded: every state change is broadcast by the
 * receiver's service.
 */
final class CacheMapListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	CacheMapListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String cacheUrl, CacheState status) {
		receiver.service.broadcastStatusChange(cacheUrl, status);
	}
}
