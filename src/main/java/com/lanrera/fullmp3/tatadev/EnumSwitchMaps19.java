/*
 * Each table maps an enum constant's ordinal to a case number from 1 upward, so a switch can
 * branch on a plain int; any ordinal not set stays 0. The tables fill once, when the class is
 * first used. Every store sits in its own NoSuchFieldError catch, so a constant that is absent at
 * run time only leaves its slot at 0 and the remaining entries still fill.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables used by switches over these enums.
final class EnumSwitchMaps19 {
    /**
     * Example: shuffleMode[ShuffleMode.SHUFFLE.ordinal()] holds 2, so a switch reading it takes
     * the second case.
     */
    static final int[] shuffleMode = new int[ShuffleMode.values().length];
    static final int[] errorType;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        try {
            shuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            shuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        // Sized from values().length at class load, so each table has one slot per constant
        // present at run time.
        errorType = new int[ErrorType.values().length];
        try {
            errorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            errorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            errorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
    }
}
