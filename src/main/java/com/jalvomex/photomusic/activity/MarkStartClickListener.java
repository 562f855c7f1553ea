/*
 * When the editor is playing, adds the play start offset to the player position, converts that
 * from milliseconds to waveform pixels, makes it the start marker and redraws; otherwise a click
 * does nothing.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/** While playing, sets the start marker to the playback position. */
class MarkStartClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    MarkStartClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.mIsPlaying) {
            edit.mStartPos = edit.mWaveformView.millisecsToPixels(
                    edit.mPlayer.getCurrentPosition() + edit.mPlayStartOffset);
            edit.updateDisplay();
        }
    }
}
