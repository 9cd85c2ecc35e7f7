/*
 * Holds four lookup tables, one per enum, each translating a constant's ordinal into a case number
 * counted from 1. Each array is sized to its enum's values().length and filled in the static
 * initializer. Every assignment sits in its own try that swallows NoSuchFieldError, so a constant
 * missing at run time leaves its slot at 0 while the other entries still get filled.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMap3 {

  /**
   * This array is sized at declaration; SEQUENTIAL maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode = new int[ShuffleMode.values().length];
  static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus;
  static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
  static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

  static {
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
    } catch (final NoSuchFieldError ex) {}

    // Saving, loading and expanding errors map to 1, 2 and 3, and any other PlaylistStatus ordinal
    // stays 0.
    $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (final NoSuchFieldError ex) {}

    // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
    $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (final NoSuchFieldError ex) {}

    // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
    $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (final NoSuchFieldError ex) {}
    try {
      $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (final NoSuchFieldError ex) {}
  }
}
