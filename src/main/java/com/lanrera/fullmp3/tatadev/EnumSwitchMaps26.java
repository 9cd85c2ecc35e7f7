/*
 * Lookup tables that turn enum constants into fixed case numbers, one int array per enum indexed
 * by ordinal. A switch over these values stays correct even if the enum's constant order changes.
 * Slots with no mapping hold 0.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Switch maps for enums
 */
final class EnumSwitchMaps26 {

    /**
     * Indexed by ShuffleMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int[] ENUM_MAP_SHUFFLE_MODE;
    static final int[] ENUM_MAP_PLAYLIST_ERROR;
    static final int[] ENUM_MAP_PLAYBACK_STATE;
    static final int[] ENUM_MAP_REPEAT_MODE;
    static {
        ENUM_MAP_SHUFFLE_MODE = new int[ShuffleMode.values().length];

        // If the constant is absent from the enum at run time, NoSuchFieldError is caught and the
        // slot stays 0, which matches no case.
        try {
            ENUM_MAP_SHUFFLE_MODE[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_SHUFFLE_MODE[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        // Sized from values() so every ordinal has a slot, e.g. ERROR_LOADING maps to 2 wherever
        // it sits in the enum.
        ENUM_MAP_PLAYLIST_ERROR = new int[PlaylistError.values().length];

        try {
            ENUM_MAP_PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        // PlaybackState ordinals map to 1 to 4 for Preparing, Stopped, Playing and Paused, each
        // set independently so that one missing constant does not skip the rest.
        ENUM_MAP_PLAYBACK_STATE = new int[PlaybackState.values().length];

        try {
            ENUM_MAP_PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        // RepeatMode ordinals map to 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS.
        ENUM_MAP_REPEAT_MODE = new int[RepeatMode.values().length];

        try {
            ENUM_MAP_REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }

        try {
            ENUM_MAP_REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
            // do nothing
        }
    }
}
