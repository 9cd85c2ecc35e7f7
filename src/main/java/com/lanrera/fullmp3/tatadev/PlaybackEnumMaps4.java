/*
 * Four static tables map enum constants to small case numbers. Each table is indexed by a
 * constant's ordinal() and returns 1, 2, 3 or 4 in the order the constants are listed here. A
 * constant not listed keeps the default 0. For example,
 * playbackState[PlaybackState.Playing.ordinal()] is 3 and repeatMode[RepeatMode.OFF.ordinal()] is
 * 1.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Lookup tables mapping enum ordinals to switch case numbers.
 */
final class PlaybackEnumMaps4 {
    /**
     * playOrder is sized in its declaration. The other three arrays are created in the static
     * block just before they are filled, each as long as its enum's values().
     */
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        // Each store is wrapped in a catch for NoSuchFieldError, so a constant missing from the
        // enum at run time leaves its slot at 0 instead of failing class initialization.
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistError = new int[PlaylistError.values().length];
        try {
            playlistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
