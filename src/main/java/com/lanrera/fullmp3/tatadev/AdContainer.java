package com.lanrera.fullmp3.tatadev;

/**
 * The container an ad network's show is given to put its ad in. No network of the build shows an
 * ad, so nothing is asked of it.
 */
final class AdContainer {
}
