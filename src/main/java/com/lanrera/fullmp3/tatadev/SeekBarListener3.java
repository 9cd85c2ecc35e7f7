/*
 * Handles seek bar changes for Audio77122. Only changes made by the user act, and only while the
 * audio service is set. The service seeks only when isPlayingPlaylist is true, but the time text
 * is updated either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener3(Audio77122 audio77122)
    {
        player = audio77122;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if (flag && player.audioService != null)
        {
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(i);
            Audio77122.access$5600(player, Audio77122.access$3000(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio77122 player;
}
