/*
 * Holds four lookup tables, for PlayOrder, PlaylistError, PlaybackState and RepeatMode. Each table
 * maps a constant's ordinal to a fixed case number starting at 1. Code can index a table with
 * constant.ordinal() and switch on the stored number, so the numbers do not depend on the order of
 * the constants. The tables are filled once, in the static initializer, when the class is first
 * used.
 */
package com.lanrera.fullmp3.tatadev;

final class SwitchMaps {

    /**
     * Sized from values(), so each constant has a slot; any slot not assigned below keeps 0.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder =
            new int[PlayOrder.values().length];

    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;

    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;

    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    /**
     * Each entry has its own try, so a constant missing at run time throws NoSuchFieldError only
     * for that entry. The other entries are still filled and the missing slot stays 0.
     */
    static
    {
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { }

        // Created here instead of at the declaration, but each array exists before its entries are
        // written.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror4) { }

        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            // Example: Paused maps to 4 whatever its ordinal; if Paused had ordinal 0, slot 0
            // would hold 4.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror8) { }

        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror11) { }
    }

}
