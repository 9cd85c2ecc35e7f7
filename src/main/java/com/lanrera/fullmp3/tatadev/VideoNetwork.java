package com.lanrera.fullmp3.tatadev;

/**
 * The video ad network's place in AdFallbackManager's registry. Its ad SDK is not part of the
 * build, so there is no network of this type and the registry's slot for it stays empty.
 */
abstract class VideoNetwork extends AdBase {
}
