/*
 * Holds four int tables indexed by enum ordinal, one each for PlayOrder, PlaylistError,
 * PlaybackState and RepeatMode. Each table maps a listed constant to a fixed case number starting
 * at 1. A lookup of table[constant.ordinal()] therefore yields the same number whatever order the
 * enum declares its constants in. Example: if Stopped had ordinal 0, the PlaybackState table would
 * have 2 at index 0.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074SwitchMaps {
    /**
     * Each table is sized by values().length, so every ordinal is a valid index. A constant that
     * is not listed stays 0.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static {
        // Each assignment has its own NoSuchFieldError catch. A constant missing at run time then
        // leaves its slot at 0 instead of failing class initialization, and the remaining entries
        // are still filled.
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Unlike the PlayOrder table, the other three tables are allocated inside the static
        // block, each just before its entries are filled.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
