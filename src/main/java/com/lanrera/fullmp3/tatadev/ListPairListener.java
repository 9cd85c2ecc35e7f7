/*
 * Callback that receives two raw lists, cue lists and groups, in a single call.
 */
package com.lanrera.fullmp3.tatadev;

import java.util.List;

public interface ListPairListener {
    public void onListsReady(final List cueLists, final List groups);
}
