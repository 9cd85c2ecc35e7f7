/*
 * Holds four tables that turn an enum constant's ordinal into a fixed case number, for AudioOrder,
 * PlaylistError, PlaybackState and RepeatMode. Each table is sized by its enum's values().length
 * and filled once in the static initializer, so a switch indexes table[value.ordinal()] and
 * branches on 1 to 4 instead of on the ordinal. The case numbers therefore stay the same if the
 * order of constants in an enum changes.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMaps15 {

    /**
     * Created at its declaration; the other three tables are created inside the static block just
     * before their entries are set.
     */
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$AudioOrder[] = new int[com.lanrera.fullmp3.tatadev.AudioOrder.values().length];

    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[];

    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[];

    static final int $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[];

    static {
        // Each entry has its own try, so a NoSuchFieldError for one constant leaves only that slot
        // at 0, which no case number uses, and the rest are still filled.
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$AudioOrder[com.lanrera.fullmp3.tatadev.AudioOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // E.g. a switch on SHUFFLE reads this table at SHUFFLE.ordinal(), gets 2 and takes the
            // second case.
            $SwitchMap$com$alquran$fullmp3$tatadev$AudioOrder[com.lanrera.fullmp3.tatadev.AudioOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[com.lanrera.fullmp3.tatadev.PlaylistError.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[com.lanrera.fullmp3.tatadev.PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[com.lanrera.fullmp3.tatadev.PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[com.lanrera.fullmp3.tatadev.PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[com.lanrera.fullmp3.tatadev.PlaybackState.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[com.lanrera.fullmp3.tatadev.PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[com.lanrera.fullmp3.tatadev.PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[com.lanrera.fullmp3.tatadev.PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[com.lanrera.fullmp3.tatadev.PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[com.lanrera.fullmp3.tatadev.RepeatMode.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[com.lanrera.fullmp3.tatadev.RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[com.lanrera.fullmp3.tatadev.RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[com.lanrera.fullmp3.tatadev.RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
