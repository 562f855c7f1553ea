/*
 * Once the preview player is prepared, seeks it to the range bar's lower value in milliseconds and
 * starts it, so playback begins at the selected start and not at zero.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

/** Starts the preview from the range start. */
class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    private final SongActEdit edit;

    PreviewPreparedListener(Context context, SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.seekTo((Integer) SongActEdit.getRangeSeekBar(edit).getSelectedMinValue());
        player.start();
    }
}
