package com.lanrera.fullmp3.tatadev;

/**
 * Ends AudioCacheService.deleteCachedFile once CacheVerifyTask is done: a deleted file resets its
 * entry to unavailable and READY and is broadcast as DELETED; a file that stays is broadcast as an
 * error.
 */
final class VerifyCallback {
	final AudioCacheService service;
	final String cacheUrl;
	final String filePath;

	VerifyCallback(AudioCacheService service, String cacheUrl, String filePath) {
		this.service = service;
		this.cacheUrl = cacheUrl;
		this.filePath = filePath;
	}

	void onVerified(boolean deleted) {
		if (deleted) {
			service.setAvailable(cacheUrl, false);
			service.setStatus(cacheUrl, CacheState.READY);
			service.broadcastDeleted(cacheUrl, filePath);
		}
		else {
			service.broadcastFileError(filePath);
		}
	}
}
