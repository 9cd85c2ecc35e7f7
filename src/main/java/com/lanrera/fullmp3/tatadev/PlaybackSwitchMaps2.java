/*
 * Holds lookup tables that turn enum ordinals into small case numbers for switches over
 * ShuffleMode, PlaylistError, PlaybackState and RepeatMode. Each array is sized from
 * values().length, so every slot starts at 0. The static block then writes 1, 2, 3 and so on in
 * the order the constants are listed here. Each write sits in its own try, so if a named constant
 * is missing at run time, its NoSuchFieldError is swallowed, that slot stays 0, and the remaining
 * slots are still filled.
 */
package com.lanrera.fullmp3.tatadev;

final class PlaybackSwitchMaps2 {
    /**
     * Unlike the other three arrays, this one is allocated at declaration; the others are created
     * in the static block just before they are filled.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static {
        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;

        } catch (final NoSuchFieldError e) {}

        // The array is sized before the writes below so that every ordinal has a slot. A constant
        // not listed here keeps 0, which matches no case.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;

        } catch (final NoSuchFieldError e) {}

        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;

        } catch (final NoSuchFieldError e) {}

        try {

            // Worked example: if Paused had ordinal 3, slot 3 would hold 4, and a switch would
            // still reach its fourth case, whatever order the enum declares.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;

        } catch (final NoSuchFieldError e) {}

        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;

        } catch (final NoSuchFieldError e) {}

        try {

            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;

        } catch (final NoSuchFieldError e) {}

        try {

            // A missing ALL_TRACKS would leave its slot at 0 without failing class initialisation,
            // because the error is caught.
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;

        } catch (final NoSuchFieldError e) {}
    }
}
